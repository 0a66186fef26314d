package com.ox.player.exo.player;

/** Holds the config that VideoViews made from now on take (the exo core when none was set). */
public class VideoViewManager {

	private static VideoViewConfig sConfig;

	public static void setConfig(VideoViewConfig config) {
		sConfig = config;
	}

	public static VideoViewConfig getConfig() {
		if (sConfig == null) {
			sConfig = VideoViewConfig.newBuilder().build();
		}
		return sConfig;
	}
}

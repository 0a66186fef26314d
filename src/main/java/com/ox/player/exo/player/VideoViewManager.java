package com.ox.player.exo.player;

/** Holds the config that VideoViews made from now on take; the module sets it before it makes one. */
public class VideoViewManager {

	/**
	 * One config per process; null until setConfig is called.
	 */
	private static VideoViewConfig sConfig;

	public static void setConfig(VideoViewConfig config) {
		sConfig = config;
	}

	public static VideoViewConfig getConfig() {
		return sConfig;
	}
}

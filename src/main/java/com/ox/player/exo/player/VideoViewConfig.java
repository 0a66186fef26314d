package com.ox.player.exo.player;

import com.ox.player.exo.ExoMediaPlayerFactory;

/** What a VideoView takes when it is made: the player factory, and whether full screen turns to landscape. */
public class VideoViewConfig {

	public final PlayerFactory mPlayerFactory;
	public final boolean mEnableOrientation;

	private VideoViewConfig(Builder builder) {
		mPlayerFactory = builder.mPlayerFactory != null ? builder.mPlayerFactory : ExoMediaPlayerFactory.create();
		mEnableOrientation = builder.mEnableOrientation;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private PlayerFactory mPlayerFactory;
		private boolean mEnableOrientation;

		public Builder setPlayerFactory(PlayerFactory playerFactory) {
			mPlayerFactory = playerFactory;
			return this;
		}

		public Builder setEnableOrientation(boolean enableOrientation) {
			mEnableOrientation = enableOrientation;
			return this;
		}

		public VideoViewConfig build() {
			return new VideoViewConfig(this);
		}
	}
}

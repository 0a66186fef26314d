package com.ox.player.exo.player;

/** What a VideoView takes when it is made: the player factory. */
public class VideoViewConfig {

	/**
	 * Null unless setPlayerFactory was called; VideoView calls it at each play start.
	 */
	public final PlayerFactory mPlayerFactory;

	private VideoViewConfig(Builder builder) {
		mPlayerFactory = builder.mPlayerFactory;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private PlayerFactory mPlayerFactory;

		public Builder setPlayerFactory(PlayerFactory playerFactory) {
			mPlayerFactory = playerFactory;
			return this;
		}

		/** Full screen keeps the activity's orientation; the module's calls all pass false. */
		public Builder setEnableOrientation(boolean enableOrientation) {
			// The value is not kept; the config has no field for it.
			return this;
		}

		public VideoViewConfig build() {
			return new VideoViewConfig(this);
		}
	}
}

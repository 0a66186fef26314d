package com.ox.player.exo;

import android.view.View;
import android.view.animation.Animation;

/** A view laid over the video of a VideoView; the VideoView tells it what happens. */
public interface IControlComponent {

	void attach(ControlWrapper controlWrapper);

	View getView();

	void onVisibilityChanged(boolean isVisible, Animation anim);

	/** One of VideoView.STATE_*. */
	void onPlayStateChanged(int playState);

	/**
	 * VideoView.PLAYER_NORMAL or PLAYER_FULL_SCREEN.
	 */
	void onPlayerStateChanged(int playerState);

	/**
	 * Milliseconds cast to int; both are 0 until the core is prepared.
	 */
	void setProgress(int duration, int position);

	void onLockStateChanged(boolean isLocked);
}

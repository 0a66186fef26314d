package com.ox.player.exo.player;

import android.view.Surface;

/** A player core as VideoView uses it; its events go to the PlayerEventListener on the main thread. */
public abstract class AbstractPlayer {

	public interface PlayerEventListener {
		void onPrepared();

		void onBuffering(boolean buffering);

		void onVideoSizeChanged(int width, int height);

		void onCompletion();

		void onError();
	}

	/**
	 * VideoView sets it before setDataSource and prepareAsync; cores call it without a null check.
	 */
	protected PlayerEventListener mListener;

	public void setPlayerEventListener(PlayerEventListener listener) {
		mListener = listener;
	}

	/** A file path, file:// or http(s) url; cache: keep the media in the core's cache. */
	public abstract void setDataSource(String url, boolean cache);

	public abstract void setSurface(Surface surface);

	public abstract void prepareAsync();

	public abstract void start();

	public abstract void pause();

	public abstract boolean isPlaying();

	/**
	 * Milliseconds, like getDuration and getCurrentPosition.
	 */
	public abstract void seekTo(long ms);

	public abstract long getDuration();

	public abstract long getCurrentPosition();

	public abstract void setSpeed(float speed);

	public abstract void setVolume(float left, float right);

	/**
	 * After this VideoView drops the core and asks the factory for a new one.
	 */
	public abstract void release();
}

/*
 * Plays media with ExoPlayer, using sources from ExoMediaSourceHelper, and turns ExoPlayer state
 * changes into prepared, buffering, completion, size and error callbacks on the listener.
 */
package com.ox.player.exo;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ox.player.exo.player.AbstractPlayer;

/** The player on ExoPlayer; with cache on, the media is read through ExoMediaSourceHelper's cache. */
public class ExoMediaPlayer extends AbstractPlayer implements Player.Listener {

	private final SimpleExoPlayer mPlayer = new SimpleExoPlayer();
	private final ExoMediaSourceHelper mHelper;
	/**
	 * True from prepareAsync until the first ready state, so that state is reported as prepared
	 * and not as the end of buffering.
	 */
	private boolean mPreparing;

	public ExoMediaPlayer(Context context) {
		mHelper = ExoMediaSourceHelper.getInstance(context);
		mPlayer.addListener(this);
	}

	@Override
	public void setDataSource(String url, boolean cache) {
		mPlayer.setMediaSource(mHelper.getDataSource(url, cache));
	}

	@Override
	public void setSurface(Surface surface) {
		mPlayer.setVideoSurface(surface);
	}

	@Override
	public void prepareAsync() {
		mPreparing = true;
		mPlayer.prepare();
	}

	@Override
	public void start() {
		// ExoPlayer plays once it is ready and playWhenReady is true; pause clears the flag.
		mPlayer.setPlayWhenReady(true);
	}

	@Override
	public void pause() {
		mPlayer.setPlayWhenReady(false);
	}

	@Override
	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public void seekTo(long ms) {
		mPlayer.seekTo(ms);
	}

	@Override
	public long getDuration() {
		return mPlayer.getDuration();
	}

	@Override
	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	@Override
	public void setSpeed(float speed) {
		mPlayer.setPlaybackSpeed(speed);
	}

	@Override
	public void setVolume(float left, float right) {
		// ExoPlayer has one volume, so the two channels are averaged. Left 1 and right 0 give 0.5.
		mPlayer.setVolume((left + right) / 2);
	}

	@Override
	public void release() {
		mPlayer.release();
	}

	@Override
	public void onPlaybackStateChanged(int state) {
		// While preparing, buffering states are not reported; only reaching ready matters.
		if (mPreparing) {
			if (state == Player.STATE_READY) {
				mPreparing = false;
				mListener.onPrepared();
			}
		} else if (state == Player.STATE_BUFFERING || state == Player.STATE_READY) {
			// After preparation, buffering reports true and ready reports false, so the listener
			// can show and hide a loading state.
			mListener.onBuffering(state == Player.STATE_BUFFERING);
		} else if (state == Player.STATE_ENDED) {
			mListener.onCompletion();
		}
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		mListener.onVideoSizeChanged(width, height);
	}

	@Override
	public void onPlayerError(Exception error) {
		mListener.onError();
	}
}

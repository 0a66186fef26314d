/*
 * Adapts an IjkMediaPlayer to AbstractPlayer. Each call passes straight to the one IjkMediaPlayer
 * made with the object, and the constructor wires its prepared, completion, size, error and info
 * callbacks to the PlayerEventListener. Each callback uses mListener without a null check, so the
 * listener has to be set before prepareAsync, as VideoView.startPlay does. The cache flag is
 * ignored.
 */
package com.ox.player.ijk;

import android.view.Surface;

import com.ox.player.exo.player.AbstractPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The player on ijkplayer. It has no cache of its own: the list player hands it a cached copy's url. */
public class IjkPlayer extends AbstractPlayer {

	private final IjkMediaPlayer mPlayer = new IjkMediaPlayer();

	public IjkPlayer() {
		// Listeners are registered once, here, so any later setPlayerEventListener call takes
		// effect without wiring them again.
		mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mListener.onPrepared();
			}
		});
		mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				mListener.onCompletion();
			}
		});
		mPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
				mListener.onVideoSizeChanged(width, height);
			}
		});
		mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				mListener.onError();
				// True reports the error to ijkplayer as handled; VideoView only learns that an
				// error happened, not the what and extra codes.
				return true;
			}
		});
		mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				// Only buffering start and end pass through: start gives true and end gives false.
				// Every other info code is returned as handled and dropped.
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mListener.onBuffering(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START);
				}
				return true;
			}
		});
	}

	@Override
	public void setDataSource(String url, boolean cache) {
		// The cache argument is unused; the url goes to ijkplayer as given.
		mPlayer.setDataSource(url);
	}

	@Override
	public void setSurface(Surface surface) {
		mPlayer.setSurface(surface);
	}

	@Override
	public void prepareAsync() {
		mPlayer.prepareAsync();
	}

	@Override
	public void start() {
		mPlayer.start();
	}

	@Override
	public void pause() {
		mPlayer.pause();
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
		mPlayer.setSpeed(speed);
	}

	@Override
	public void setVolume(float left, float right) {
		mPlayer.setVolume(left, right);
	}

	@Override
	public void release() {
		// The object is not reused after release; VideoView makes a new one through the factory
		// for each startPlay.
		mPlayer.release();
	}
}

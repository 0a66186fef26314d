/*
 * Gives a control component a small set of calls on its VideoView, each passed straight to the
 * player.
 */
package com.ox.player.exo;

import com.ox.player.exo.player.VideoView;

/** What a control component may do with the VideoView it is attached to. */
public class ControlWrapper {

	private final VideoView mVideoView;

	public ControlWrapper(VideoView videoView) {
		mVideoView = videoView;
	}

	public void togglePlay() {
		// Pauses while playing and starts otherwise.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
	}

	public void startProgress() {
		mVideoView.startProgress();
	}

	public void stopProgress() {
		mVideoView.stopProgress();
	}

	public int[] getVideoSize() {
		return mVideoView.getVideoSize();
	}

	public void setScreenScaleType(int type) {
		mVideoView.setScreenScaleType(type);
	}

	public void startFadeOut() {
		mVideoView.startFadeOut();
	}

	public void stopFadeOut() {
		mVideoView.stopFadeOut();
	}

	public long getDuration() {
		return mVideoView.getDuration();
	}

	public void seekTo(long position) {
		mVideoView.seekTo(position);
	}
}

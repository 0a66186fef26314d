/*
 * Stand-in for ExoPlayer's Player: the playback states and the listener that the exo core uses.
 */
package com.google.android.exoplayer2;

public interface Player {

	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface Listener {
		void onPlaybackStateChanged(int state);

		void onVideoSizeChanged(int width, int height);

		void onPlayerError(Exception error);
	}
}

/*
 * Stand-in for ijkplayer's IMediaPlayer: the info codes and the listeners that the ijk core uses.
 */
package tv.danmaku.ijk.media.player;

/**
 * Unlike ijkplayer's, this interface declares no player methods.
 */
public interface IMediaPlayer {

	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;
	int MEDIA_ERROR_UNKNOWN = 1;

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
	}
}

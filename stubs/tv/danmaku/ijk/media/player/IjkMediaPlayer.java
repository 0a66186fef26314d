/*
 * Stand-in for ijkplayer's IjkMediaPlayer: a renderer that decodes nothing (standin.media.Mp4Renderer)
 * behind the members the ijk core calls. Reads a file path, a file:// or an http(s) url.
 */
package tv.danmaku.ijk.media.player;

import android.view.Surface;

import standin.media.Mp4Renderer;

public class IjkMediaPlayer extends Mp4Renderer implements IMediaPlayer {

	private String path;
	private OnPreparedListener prepared;
	private OnCompletionListener completion;
	private OnErrorListener error;
	private OnInfoListener info;
	private OnVideoSizeChangedListener size;

	public void setDataSource(String path) {
		this.path = path;
	}

	public void prepareAsync() {
		open(() -> openUri(path));
	}

	public void start() {
		play(true);
	}

	public void pause() {
		play(false);
	}

	public void setSpeed(float speed) {
		rate(speed);
	}

	public void setVolume(float left, float right) {
		gain(Math.max(left, right));
	}

	public void setSurface(Surface surface) {
		setVideoSurface(surface);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		prepared = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completion = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		error = listener;
	}

	public void setOnInfoListener(OnInfoListener listener) {
		info = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		size = listener;
	}

	@Override
	protected void onReady(int width, int height) {
		// A listener that was never set throws here, unlike ijkplayer, which skips unset
		// listeners.
		size.onVideoSizeChanged(this, width, height);
		prepared.onPrepared(this);
	}

	@Override
	protected void onBuffering(boolean buffering) {
		info.onInfo(this, buffering ? MEDIA_INFO_BUFFERING_START : MEDIA_INFO_BUFFERING_END, 0);
	}

	@Override
	protected void onEnded() {
		completion.onCompletion(this);
	}

	@Override
	protected void onFailed(Exception e) {
		error.onError(this, MEDIA_ERROR_UNKNOWN, 0);
	}
}

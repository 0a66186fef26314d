/*
 * Stand-in for ExoPlayer's SimpleExoPlayer: a renderer that decodes nothing (standin.media.Mp4Renderer)
 * behind the members the exo core calls. Reads the media through the DataSource it is given.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.media.Mp4Renderer;

public class SimpleExoPlayer extends Mp4Renderer {

	private final List<Player.Listener> listeners = new ArrayList<>();
	private DataSource source;
	private boolean playWhenReady;

	public void addListener(Player.Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Takes a DataSource here, unlike ExoPlayer, where setMediaSource takes a MediaSource built
	 * over a data source factory.
	 */
	public void setMediaSource(DataSource source) {
		this.source = source;
	}

	public void prepare() {
		open(source::open);
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
		play(playWhenReady);
	}

	public void setPlaybackSpeed(float speed) {
		rate(speed);
	}

	public void setVolume(float volume) {
		gain(volume);
	}

	private void state(int state) {
		for (Player.Listener l : listeners) {
			l.onPlaybackStateChanged(state);
		}
	}

	@Override
	protected void onReady(int width, int height) {
		for (Player.Listener l : listeners) {
			l.onVideoSizeChanged(width, height);
		}
		state(Player.STATE_READY);
		play(playWhenReady);
	}

	@Override
	protected void onBuffering(boolean buffering) {
		state(buffering ? Player.STATE_BUFFERING : Player.STATE_READY);
	}

	@Override
	protected void onEnded() {
		state(Player.STATE_ENDED);
	}

	@Override
	protected void onFailed(Exception e) {
		// Only onPlayerError is called here, whereas ExoPlayer also moves to STATE_IDLE on an
		// error and reports it through onPlaybackStateChanged.
		for (Player.Listener l : listeners) {
			l.onPlayerError(e);
		}
	}
}

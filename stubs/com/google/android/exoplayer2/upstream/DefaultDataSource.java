/*
 * Stand-in for ExoPlayer's DefaultDataSource: reads a file path, a file:// or an http(s) url.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

import standin.media.Mp4Renderer;

public class DefaultDataSource implements DataSource {

	private final String uri;

	public DefaultDataSource(String uri) {
		this.uri = uri;
	}

	@Override
	public InputStream open() throws IOException {
		return Mp4Renderer.openUri(uri);
	}
}

/*
 * Stand-in for ExoPlayer's DataSource: where the player reads the media from.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

	InputStream open() throws IOException;
}

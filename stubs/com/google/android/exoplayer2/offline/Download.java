/*
 * Stand-in for ExoPlayer's Download: one download (its id, the stream's uri) and its state.
 */
package com.google.android.exoplayer2.offline;

import android.net.Uri;

public final class Download {

	public static final int STATE_QUEUED = 0;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_COMPLETED = 3;
	public static final int STATE_FAILED = 4;

	public final String id;
	public final Uri uri;
	public int state = STATE_QUEUED;

	Download(String id, Uri uri) {
		this.id = id;
		this.uri = uri;
	}
}

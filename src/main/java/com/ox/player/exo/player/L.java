package com.ox.player.exo.player;

import android.util.Log;

/** The player library's log. */
public final class L {

	/**
	 * Error level, always under the tag "OxPlayer".
	 */
	public static void e(String msg) {
		Log.e("OxPlayer", msg);
	}
}

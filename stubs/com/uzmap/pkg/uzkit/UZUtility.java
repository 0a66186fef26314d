/*
 * Stand-in for the host engine's utility class: dip to pixels by the display density, and a local
 * image file read as a bitmap.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UZUtility {

	public static int dipToPix(int dip) {
		return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
	}

	public static Bitmap getLocalImage(String path) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}
}

/* Stand-in for the host engine's window config: the display's size and density, and page defaults. */
package com.uzmap.pkg.uzcore.config;

import android.graphics.Rect;
import android.util.DisplayMetrics;

public class WindowConfig {

	public float density;
	public boolean avm, bounces, hScrollBarEnabled = true, vScrollBarEnabled = true;
	public String refreshHeader;
	private final int width, height;

	public WindowConfig(DisplayMetrics metrics) {
		density = metrics.density;
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Rect getRect() {
		return new Rect(0, 0, width, height);
	}
}

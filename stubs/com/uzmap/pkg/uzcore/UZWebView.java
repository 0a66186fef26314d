/*
 * Stand-in for the host engine's web view that a module is built on: it holds the activity and the
 * window's root view, over which modules insert their views.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.FrameLayout;

public class UZWebView {

	final Activity activity;
	final FrameLayout window;

	public UZWebView(Activity activity, FrameLayout window) {
		this.activity = activity;
		this.window = window;
	}

	public Activity getActivity() {
		return activity;
	}

	public FrameLayout getWindow() {
		return window;
	}
}

/*
 * Stand-in for the host engine's module base class: the host builds a module on a UZWebView and
 * calls its jsmethod_<name>(UZModuleContext) methods; views go over the window's root view.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

	private final UZWebView webView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UZModule(UZWebView webView) {
		this.webView = webView;
	}

	public Context context() {
		return webView.getActivity();
	}

	public Activity activity() {
		return webView.getActivity();
	}

	public void runOnUiThreadDelay(Runnable action, long delayMillis) {
		handler.postDelayed(action, delayMillis);
	}

	public void insertViewToCurWindow(View view, FrameLayout.LayoutParams params, String fixedOn, boolean fixed) {
		webView.getWindow().addView(view, params);
	}

	public void insertViewToCurWindow(View view, FrameLayout.LayoutParams params, String fixedOn, boolean fixed, boolean scroll) {
		insertViewToCurWindow(view, params, fixedOn, fixed);
	}

	public void removeViewFromCurWindow(View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	protected void onClean() {
	}
}

/*
 * Stand-in for the host engine's page container: the layout holding a page's web view. Bounces is
 * the over-scroll effect; the stand-in draws no progress bar and runs no open animation.
 */
package com.uzmap.pkg.uzcore.page;

import android.content.Context;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.PageWebView;

import org.json.JSONObject;

public class PageContainer extends FrameLayout {

	public PageContainer(Context context, PageWebView webView) {
		super(context);
		addView(webView);
	}

	public void setProgress(JSONObject progress) {
	}

	public void setBounces(boolean bounces) {
		setOverScrollMode(bounces ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setPendingAnimation(JSONObject animation) {
	}
}

/* Stand-in for the host engine's page container holding the web view; bounces is the over-scroll effect. */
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

	/** No progress bar is drawn here. */
	public void setProgress(JSONObject progress) {
	}

	public void setBounces(boolean bounces) {
		setOverScrollMode(bounces ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	/** No open animation is run here. */
	public void setPendingAnimation(JSONObject animation) {
	}
}

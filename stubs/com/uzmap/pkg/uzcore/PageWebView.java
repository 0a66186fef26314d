/*
 * Stand-in for the host engine's page web view: a WebView with the page options applied and the
 * page opened by url (with headers) or by inline data.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PageWebView extends WebView {

	private String pageParam;

	public PageWebView(Context context) {
		super(context);
	}

	public void setScaleEnabled(boolean enabled) {
		getSettings().setSupportZoom(enabled);
		getSettings().setBuiltInZoomControls(enabled);
	}

	/** Long press selects and copies text only where editing is allowed. */
	public void setAllowEdit(boolean allowEdit) {
		setLongClickable(allowEdit);
	}

	/** "always", "never" or "scrolls" (if the content scrolls); anything else keeps the mode. */
	public void setOverScrollMode(String mode) {
		if ("always".equals(mode)) {
			setOverScrollMode(OVER_SCROLL_ALWAYS);
		} else if ("never".equals(mode)) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		} else if ("scrolls".equals(mode)) {
			setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
		}
	}

	public void initialize() {
		getSettings().setJavaScriptEnabled(true);
	}

	public void setPageParam(String pageParam) {
		this.pageParam = pageParam;
	}

	public void open(String url, JSONObject headers) {
		Map<String, String> map = new HashMap<>();
		for (Iterator<String> keys = headers != null ? headers.keys() : null; keys != null && keys.hasNext();) {
			String key = keys.next();
			map.put(key, headers.optString(key));
		}
		loadUrl(url, map);
	}

	public void openData(String url, String data) {
		loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
	}
}

/* Stand-in for the host engine's page web view: options applied, page opened by url and headers or by data. */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

import java.util.Arrays;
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
	}

	public void setAllowEdit(boolean allowEdit) {
		setLongClickable(allowEdit);
	}

	/** "always", "scrolls" (if the content scrolls) or "never": OVER_SCROLL_* 0, 1, 2; others keep the mode. */
	public void setOverScrollMode(String mode) {
		int i = Arrays.asList("always", "scrolls", "never").indexOf(mode);
		if (i >= 0) {
			setOverScrollMode(i);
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

/*
 * Stand-in for the host engine's frame params, read from the options: a relative url resolves against
 * the window's base url; the getters fall back to the window's defaults.
 */
package com.uzmap.pkg.uzcore.uzmodule.param;

import com.uzmap.pkg.uzcore.UrlUtils;

import org.json.JSONObject;

public class FrameParam extends ParamBase {

	public String url;
	public final String data, pageParam, overScrollMode;
	public final JSONObject headers, progress, animation;
	public final boolean bounces, scaleEnabled, allowEdit;

	public FrameParam(JSONObject json) {
		super(json);
		url = json.optString("url", null);
		data = json.optString("data", null);
		pageParam = json.optString("pageParam", null);
		overScrollMode = json.optString("overScrollMode", null);
		headers = json.optJSONObject("headers");
		progress = json.optJSONObject("progress");
		animation = json.optJSONObject("animation");
		bounces = json.optBoolean("bounces");
		scaleEnabled = json.optBoolean("scaleEnabled");
		allowEdit = json.optBoolean("allowEdit");
	}

	public void setBaseUrl(String baseUrl) {
		if (url != null && baseUrl != null && !url.contains("://")) {
			url = UrlUtils.normalize(baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1) + url);
		}
	}

	public boolean hasAnimation() {
		return animation != null;
	}

	public boolean getAvm(boolean fallback) {
		return json.optBoolean("avm", fallback);
	}

	public boolean isHScrollBarEnabled(boolean fallback) {
		return json.optBoolean("hScrollBarEnabled", fallback);
	}

	public boolean isVScrollBarEnabled(boolean fallback) {
		return json.optBoolean("vScrollBarEnabled", fallback);
	}

	public String getRefreshHeader(String fallback) {
		return json.optString("customRefreshHeader", fallback);
	}
}

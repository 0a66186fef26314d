/*
 * Stand-in for the host engine's part shared by frame and frame group params: the options, the name,
 * and the rect option {x, y, w, h} in dp (a missing w or h reaches the window's edge).
 */
package com.uzmap.pkg.uzcore.uzmodule.param;

import android.graphics.Rect;

import com.uzmap.pkg.uzcore.config.WindowConfig;

import org.json.JSONObject;

public class ParamBase {

	protected final JSONObject json;
	public final String name;
	private float density = 1;

	public ParamBase(JSONObject json) {
		this.json = json;
		name = json.optString("name", null);
	}

	/** The window's size comes with getRect. */
	public void setMetrics(float density, int width, int height) {
		this.density = density;
	}

	public boolean isNull(String key) {
		return json.isNull(key);
	}

	public boolean hasRect() {
		return json.optJSONObject("rect") != null;
	}

	public Rect getRect(WindowConfig window) {
		JSONObject rect = json.optJSONObject("rect");
		int x = px(rect, "x", 0), y = px(rect, "y", 0);
		return new Rect(x, y, x + px(rect, "w", window.getWidth() - x), y + px(rect, "h", window.getHeight() - y));
	}

	private int px(JSONObject rect, String key, int fallback) {
		return rect.has(key) ? Math.round(rect.optInt(key) * density) : fallback;
	}
}

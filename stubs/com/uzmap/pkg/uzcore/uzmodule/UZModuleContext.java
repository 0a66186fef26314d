/*
 * Stand-in for the host engine's module call context: the call's params, and the way back to the
 * script function given with the call (success / error reach the Callback).
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModuleContext {

	public interface Callback {
		void onResult(JSONObject ret, JSONObject err, boolean delete);
	}

	private final JSONObject params;
	private final Context context;
	private final Callback callback;

	public UZModuleContext(String params, Context context, Callback callback) {
		JSONObject json;
		try {
			json = new JSONObject(params == null || params.isEmpty() ? "{}" : params);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		this.params = json;
		this.context = context;
		this.callback = callback;
	}

	public Context getContext() {
		return context;
	}

	public JSONObject asJSONObject() {
		return params;
	}

	public int optInt(String name) {
		return params.optInt(name);
	}

	public int optInt(String name, int fallback) {
		return params.optInt(name, fallback);
	}

	public long optLong(String name, long fallback) {
		return params.optLong(name, fallback);
	}

	public double optDouble(String name, double fallback) {
		return params.optDouble(name, fallback);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return params.optBoolean(name, fallback);
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public String optString(String name, String fallback) {
		return params.optString(name, fallback);
	}

	public JSONObject optJSONObject(String name) {
		return params.optJSONObject(name);
	}

	/** widget://x is a file under the app's widget folder; other paths are kept as they are. */
	public String makeRealPath(String path) {
		if (path != null && path.startsWith("widget://")) {
			return new File(new File(context.getFilesDir(), "widget"), path.substring(9)).getPath();
		}
		return path;
	}

	public void success(JSONObject ret, boolean delete) {
		if (callback != null) {
			callback.onResult(ret, null, delete);
		}
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		if (callback != null) {
			callback.onResult(ret, err, delete);
		}
	}
}

/* Stand-in for the host engine's frame group params: index shown, scrolling, a FrameParam per frame. */
package com.uzmap.pkg.uzcore.uzmodule.param;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FrameGroupParam extends ParamBase {

	public final int index;
	public final boolean scrollEnabled;
	public final List<FrameParam> frames = new ArrayList<>();

	public FrameGroupParam(JSONObject json) {
		super(json);
		index = json.optInt("index");
		scrollEnabled = json.optBoolean("scrollEnabled", true);
		JSONArray list = json.optJSONArray("frames");
		for (int i = 0; list != null && i < list.length(); i++) {
			frames.add(new FrameParam(list.optJSONObject(i)));
		}
	}

	public void setBaseUrl(String baseUrl) {
		for (FrameParam frame : frames) {
			frame.setBaseUrl(baseUrl);
		}
	}
}

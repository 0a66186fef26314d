/* Stand-in for the host engine's options builder: collects key/value options into a JSONObject. */
package com.uzmap.pkg.uzcore.external;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsBuilder {

	private final JSONObject json = new JSONObject();

	public ParamsBuilder put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(key, e);
		}
		return this;
	}

	public JSONObject build() {
		return json;
	}
}

/* Stand-in for the script engine's call params: a script object passed to the host, as JSON. */
package com.dorrobex.deepengine.apiadapt;

import org.json.JSONObject;

public class APIParams {

	private final JSONObject json;

	public APIParams(JSONObject json) {
		this.json = json != null ? json : new JSONObject();
	}

	public JSONObject asJSONObject() {
		return json;
	}

	public String stringify() {
		return json.toString();
	}
}

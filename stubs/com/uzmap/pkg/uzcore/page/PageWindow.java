/* Stand-in for the host engine's window: frames go in it; it has a config, a base url and frames by name. */
package com.uzmap.pkg.uzcore.page;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.config.WindowConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageWindow extends FrameLayout {

	private final WindowConfig config;
	private final String baseUrl;
	private final Map<String, View> frames = new LinkedHashMap<>();

	public PageWindow(Context context, String baseUrl) {
		super(context);
		this.baseUrl = baseUrl;
		config = new WindowConfig(context.getResources().getDisplayMetrics());
	}

	public WindowConfig getConfig() {
		return config;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void addFrame(String name, View frame) {
		frames.put(name, frame);
	}

	public Map<String, View> getFrames() {
		return frames;
	}
}

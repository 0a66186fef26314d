/* Stand-in for the host engine's page base class: a page of a window, driven by the abstract calls. */
package com.uzmap.pkg.frame;

import android.content.Context;

import com.uzmap.pkg.common.util.LoadConfig;
import com.uzmap.pkg.uzcore.HostWindow;
import com.uzmap.pkg.uzcore.ScriptCallback;
import com.uzmap.pkg.uzcore.page.PageWindow;

public abstract class PageBase {

	private final Context context;
	private final PageWindow window;
	private String currentUrl;

	public PageBase(int winId, Context context, PageWindow window) {
		this.context = context;
		this.window = window;
	}

	public Context getContext() {
		return context;
	}

	public PageWindow getWindow() {
		return window;
	}

	public void setCurrentUrl(String url) {
		currentUrl = url;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public abstract void onAttach(HostWindow winHost, String startUrl);
	public abstract void onLoad(String url, LoadConfig config);
	public abstract void onDetach(String reason);
	public abstract void executeScript(String script, ScriptCallback callback);
	public abstract void executeScript(String script);
	public abstract void evaluate(String window, String method);
	public abstract void destroy();
	public abstract int getContentHeight();
	public abstract String getPageUrl();
	public abstract boolean isReady();
}

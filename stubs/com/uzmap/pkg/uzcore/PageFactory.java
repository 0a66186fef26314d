/* Stand-in for the host engine's page factory; type, name and avm pick engine features not stood in for. */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.uzcore.page.PageContainer;
import com.uzmap.pkg.uzcore.page.PageWindow;

public class PageFactory {

	public static PageWebView createWebView(Context context, PageWindow window, int type, String name, boolean avm) {
		return new PageWebView(context);
	}

	public static PageContainer createContainer(Context context, PageWebView webView, String refreshHeader) {
		return new PageContainer(context, webView);
	}
}

/* Stand-in for the script engine's factory: a referer for the page that owns it. */
package com.dorrobex.deepengine;

import com.uzmap.pkg.frame.PageBase;

public class JSRefererFactory {

	public static JSReferer newReferer(Object page) {
		return new JSReferer((PageBase) page);
	}
}

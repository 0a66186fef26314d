/* Stand-in for the host engine's string helper. */
package com.uzmap.pkg.common.util;

public class StringUtils {

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}
}

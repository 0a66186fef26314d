/* Stand-in for the host engine's url helper: trims a url and resolves its "." and ".." segments. */
package com.uzmap.pkg.uzcore;

import java.util.ArrayList;
import java.util.List;

public class UrlUtils {

	public static String normalize(String url) {
		if (url == null) {
			return null;
		}
		url = url.trim();
		int start = url.indexOf("://") + 3;
		start = start < 3 ? 0 : start;
		List<String> path = new ArrayList<>();
		for (String part : url.substring(start).split("/", -1)) {
			if (part.equals("..") && path.size() > 1) {
				path.remove(path.size() - 1);
			} else if (!part.equals(".")) {
				path.add(part);
			}
		}
		return url.substring(0, start) + String.join("/", path);
	}
}

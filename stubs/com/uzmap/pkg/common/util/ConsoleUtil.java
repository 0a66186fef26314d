/*
 * Stand-in for the host engine's console helper: a script console level code (0 info, 1 log,
 * 2 warn, 3 error, 4 debug) as the platform's console message level; unknown codes are LOG.
 */
package com.uzmap.pkg.common.util;

import android.webkit.ConsoleMessage.MessageLevel;

public class ConsoleUtil {

	private static final MessageLevel[] LEVELS = {
			MessageLevel.TIP, MessageLevel.LOG, MessageLevel.WARNING, MessageLevel.ERROR, MessageLevel.DEBUG };

	public static MessageLevel toMessageLevel(int level) {
		return level >= 0 && level < LEVELS.length ? LEVELS[level] : MessageLevel.LOG;
	}
}

/*
 * Stand-in for the host engine's script host, which a script page hands its calls to (A api
 * attribute, G api method, ES module attribute, E module method, require a module, console).
 */
package com.uzmap.pkg.frame;

import android.webkit.ConsoleMessage;

import com.uzmap.pkg.uzcore.HostWindow;

public interface ScriptHost extends HostWindow {
	Object A(int attrCode);
	Object G(int methodCode, String params);
	Object ES(String moduleName, String attrName);
	Object E(String moduleName, String methodName, String params);
	Object require(String moduleName);
	void postConsoleMessage(ConsoleMessage message);
}

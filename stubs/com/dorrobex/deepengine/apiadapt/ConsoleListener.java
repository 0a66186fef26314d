/* Stand-in for the script engine's console listener: gets each console call and script error. */
package com.dorrobex.deepengine.apiadapt;

public abstract class ConsoleListener {

	public abstract void onConsoleMessage(JsMessage message);
}

/* Stand-in for the script engine's console message; the level codes are those ConsoleUtil maps. */
package com.dorrobex.deepengine.apiadapt;

public record JsMessage(String message, String sourceId, int lineNumber, int messageLevel) {
}

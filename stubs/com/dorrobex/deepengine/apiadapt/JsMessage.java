/* Stand-in for the script engine's console message; the level codes are those ConsoleUtil maps. */
package com.dorrobex.deepengine.apiadapt;

public class JsMessage {

	private final String message;
	private final String sourceId;
	private final int lineNumber;
	private final int messageLevel;

	public JsMessage(String message, String sourceId, int lineNumber, int messageLevel) {
		this.message = message;
		this.sourceId = sourceId;
		this.lineNumber = lineNumber;
		this.messageLevel = messageLevel;
	}

	public String message() {
		return message;
	}

	public String sourceId() {
		return sourceId;
	}

	public int lineNumber() {
		return lineNumber;
	}

	public int messageLevel() {
		return messageLevel;
	}
}

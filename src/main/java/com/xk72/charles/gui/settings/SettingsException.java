package com.xk72.charles.gui.settings;

/**
 * A field of a settings panel holds a value that cannot be saved.
 */
public class SettingsException extends Exception {
	/**
	 * The name of the refused field; prefToInt passes a label such as "Cache timeout".
	 */
	private final String field;

	public SettingsException(String field, String message) {
		super(message);
		this.field = field;
	}

	public String getField() {
		return field;
	}
}

package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import javax.swing.JPanel;

/**
 * A page of settings, shown in a SettingsDialog: it loads its fields from the configuration when
 * made and writes them back in save().
 */
public abstract class SettingsPanel extends JPanel {
	protected final CharlesContext ctx = CharlesContext.getInstance();
	private final String title;
	private String help;

	public SettingsPanel(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Checks the fields before any panel of the dialog saves; false or an exception keeps the
	 * dialog open.
	 */
	public boolean preSave() throws SettingsException {
		return true;
	}

	public abstract boolean save();

	/**
	 * Leading and trailing spaces are allowed. Any other non-number throws with the field name, so
	 * preSave can keep the dialog open.
	 */
	protected int prefToInt(String name, String text) throws SettingsException {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new SettingsException(name, "Value must be a number.");
		}
	}

	/**
	 * The number in the text, or 0 when there is none.
	 */
	protected int prefToIntSafe(String text) {
		// Gives 0 for empty text, for a non-number and for a number beyond int range, because
		// parseInt throws for all three.
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Shows this panel on its own in a SettingsDialog and ends the program when it closes.
	 */
	public void test() {
		new SettingsDialog(null, this).showAndWait();
		// This ends the whole JVM, so test() only suits a panel run on its own.
		System.exit(0);
	}
}

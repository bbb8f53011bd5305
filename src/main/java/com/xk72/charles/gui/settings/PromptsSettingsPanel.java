/*
 * Two checkboxes control whether the user is prompted to save sessions and warned before clearing
 * a session. They are loaded from the user interface configuration when the panel is built, and
 * save writes them back.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;

/**
 * Prompts.
 */
public class PromptsSettingsPanel extends SettingsPanel {
	private final JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to Save Sessions");
	private final JCheckBox bPromptToClearSessions = new JCheckBox("Warn when Clearing Session");

	public PromptsSettingsPanel() {
		super("Warnings");

		final com.xk72.charles.config.UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();

		bPromptToSaveSessions.setSelected(userInterfaceConfiguration.isPromptToSaveSessions());
		bPromptToClearSessions.setSelected(userInterfaceConfiguration.isPromptToClearSession());

		setLayout(FormUtils.createFormLayout(null, false, false));
		add(bPromptToSaveSessions);
		add(bPromptToClearSessions);
	}

	public static void main(String[] args) {
		// Opens this panel on its own through test(), for checking the layout.
		new PromptsSettingsPanel().test();
	}

	/**
	 * Both flags are written straight into the shared user interface configuration; returns true
	 * unconditionally.
	 */
	@Override public boolean save() {
		final com.xk72.charles.config.UserInterfaceConfiguration userInterfaceConfiguration = ctx.getConfiguration().getUserInterfaceConfiguration();

		userInterfaceConfiguration.setPromptToSaveSessions(bPromptToSaveSessions.isSelected());
		userInterfaceConfiguration.setPromptToClearSession(bPromptToClearSessions.isSelected());

		return true;
	}
}

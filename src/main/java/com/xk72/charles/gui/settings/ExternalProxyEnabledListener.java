package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Enables the external proxy fields as "Use External Proxy Servers" is ticked; as a change
 * listener, as any of the panel's checkboxes changes.
 */
class ExternalProxyEnabledListener implements ActionListener, ChangeListener {
	private final ExternalProxySettingsPanel panel;

	ExternalProxyEnabledListener(ExternalProxySettingsPanel panel) {
		this.panel = panel;
	}

	/**
	 * Actions and changes both lead to the same full refresh, so enabled states are worked out
	 * only in updateForm.
	 */
	public void actionPerformed(ActionEvent e) {
		panel.updateForm();
	}

	public void stateChanged(ChangeEvent e) {
		panel.updateForm();
	}
}

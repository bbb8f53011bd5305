package com.xk72.charles.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the configuration of the protocol selected in the table, keeping the edits of the one
 * shown before.
 */
final class ProtocolSelectionListener implements ListSelectionListener {
	private final ExternalProxySettingsPanel panel;

	ProtocolSelectionListener(ExternalProxySettingsPanel panel) {
		this.panel = panel;
	}

	public void valueChanged(ListSelectionEvent e) {
		final int row = panel.protocolsTable.getSelectedRow();
		// Waits until the selection settles, and ignores an empty selection (-1).
		if (!e.getValueIsAdjusting() && row != -1) {
			panel.showConfig(row);
			// Runs after showConfig, so enabled states match the configuration just shown.
			panel.updateForm();
		}
	}
}

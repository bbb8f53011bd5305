/*
 * Two-column model for the protocol list on the external proxy panel. Column 0 is an editable
 * active checkbox bound directly to the panel's configs copies, and column 1 is the read-only
 * protocol label.
 */
package com.xk72.charles.gui.settings;

import com.xk72.proxy.ProxyServerConfiguration;

import javax.swing.table.AbstractTableModel;

class ProxyTypesTableModel extends AbstractTableModel {
	final ExternalProxySettingsPanel owner;

	public ProxyTypesTableModel(ExternalProxySettingsPanel owner) {
		this.owner = owner;
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		// The row count comes from the protocols array, so row i matches configs[i] and
		// protocolLabels[i].
		return ExternalProxySettingsPanel.protocols.length;
	}

	public Object getValueAt(int row, int col) {
		switch (col) {
			case 0:
				// Reads the panel's working copy, not the stored configuration, so a ticked box
				// shows the edit even before save.
				ProxyServerConfiguration config = owner.configs[row];
				
				if (config.isActive()) {
					return true;
				} else {
					return false;
				}
			case 1: return ExternalProxySettingsPanel.protocolLabels[row];
			default: return null;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		if (col == 0) {
			// Only column 0 writes; the value is unboxed from a Boolean into the working copy's
			// active flag, which save later stores.
			owner.configs[row].setActive((Boolean)value);
		}
	}

	@Override public Class<?> getColumnClass(int c) {
		switch (c) {
			case 0: return Boolean.class;
			case 1: return String.class;
			default: return null;
		}
	}

	@Override public boolean isCellEditable(int row, int col) {
		if (col == 0) {
			return true;
		} else {
			return false;
		}
	}
}

/*
 * Table model with a single editable "IP Range" column, backed by a list of IPRange rows that the
 * ACL settings panel reads back on save.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.IPRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Access Control Table Model.
 */
class ACLTableModel extends AbstractRowsTableModel<IPRange> {
	final ACLSettingsPanel owner;

	public ACLTableModel(ACLSettingsPanel owner, List<IPRange> ipRanges) {
		// Copies the incoming list, so adding, removing or replacing rows leaves the
		// configuration's list untouched until the panel saves.
		super(new ArrayList<IPRange>(ipRanges));

		this.owner = owner;
	}

	public int getColumnCount() {
		return 1;
	}

	public Object getValueAt(int row, int col) {
		switch (col) {
			case 0: return rows.get(row);
			default: return null;
		}
	}

	@Override public Class<?> getColumnClass(int c) {
		switch (c) {
			case 0:  return IPRange.class;
			default: return null;
		}
	}

	@Override public String getColumnName(int column) {
		switch (column) {
			case 0: return "IP Range";
			default: return null;
		}
	}

	public boolean isCellEditable(int row, int col) {
		switch (col) {
			case 0: return true;
			default: return false;
		}
	}

	/**
	 * Writes to rows past the end and to any column other than 0 are ignored; a column-0 write
	 * replaces the whole IPRange and marks the model dirty.
	 */
	public void setValueAt(Object value, int row, int col) {
		if (row < rows.size()) {
			switch (col) {
				case 0: rows.set(row, (IPRange)value); setDirty(); break;
			}
		}
	}

	public IPRange newRow() {
		return null;
	}
}

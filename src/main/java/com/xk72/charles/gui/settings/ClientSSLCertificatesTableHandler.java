package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A double click on a certificate opens it in the certificate form, as the Edit button does.
 */
final class ClientSSLCertificatesTableHandler extends MouseAdapter {

	ClientSSLCertificatesTableHandler(ClientSSLCertificatesSettingsPanel panel) {
	}

	@Override public void mouseClicked(MouseEvent e) {
		final JTable table = (JTable)e.getSource();
		// Only a double click on a row counts. A click below the last row gives -1 and is ignored.
		if (e.getClickCount() == 2 && table.rowAtPoint(e.getPoint()) != -1) {
			// Relies on an "edit" entry in the table's action map.
			table.getActionMap().get("edit").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "edit"));
		}
	}
}

/*
 * Table model for client SSL certificates, holding clones of the configured entries and showing
 * each one's host and certificate file name.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class MyTableModel extends AbstractRowsTableModel<ClientSSLCertificate> {
	final ClientSSLCertificatesSettingsPanel owner;

	public MyTableModel(ClientSSLCertificatesSettingsPanel owner, List<ClientSSLCertificate> rows) {
		// Each certificate is cloned, so edits made through the form change the clones and not the
		// configuration's objects until the panel saves.
		super(new ArrayList<ClientSSLCertificate>(rows.size()));

		this.owner = owner;

		for (ClientSSLCertificate c : rows) {
			this.rows.add(c.clone());
		}
	}

	public int getColumnCount() {
		return 2;
	}

	public Object getValueAt(int row, int col) {
		final ClientSSLCertificate certificate = rows.get(row);

		switch (col) {
			case 0: return certificate.getLocation();
			// Shows only the file name, not the full path. Example: "/certs/client.p12" shows as
			// "client.p12"; a null path shows as an empty string.
			case 1: return certificate.getCertificatePath() != null ? new File(certificate.getCertificatePath()).getName() : "";

			default: return null;
		}
	}

	@Override public Class<?> getColumnClass(int c) {
		switch (c) {
			case 0:  return String.class;
			case 1: return String.class;

			default: return null;
		}
	}

	@Override public String getColumnName(int column) {
		switch (column) {
			case 0: return "Host";
			case 1: return "Certificate";

			default: return null;
		}
	}

	public ClientSSLCertificate newRow() {
		// Rows added from the table start as a blank certificate, which is then filled in through
		// the editor form.
		return new ClientSSLCertificate();
	}
}

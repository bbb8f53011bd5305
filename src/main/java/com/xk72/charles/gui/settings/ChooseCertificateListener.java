/*
 * Opens a file chooser over the certificate form, offering a filter for .p12 and .pfx files. When
 * a file is approved, its path goes into the form's certificate path field, and a cancelled dialog
 * leaves the field as it was.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Chooses the PKCS#12 file of the certificate edited in the form.
 */
final class ChooseCertificateListener implements ActionListener {
	private final MyFormPanel form;

	ChooseCertificateListener(MyFormPanel form, ClientSSLCertificatesSettingsPanel owner) {
		this.form = form;
	}

	public void actionPerformed(ActionEvent e) {
		final ExtensionFileFilter filter = new ExtensionFileFilter("p12", "PKCS#12 Certificate");
		// Both extensions share the one filter and description.
		filter.addExtensions(new String[] {"pfx"});
		final JFileChooser chooser = FileChooserFactory.createFileChooser();
		chooser.addChoosableFileFilter(filter);
		if (chooser.showOpenDialog(form) == JFileChooser.APPROVE_OPTION) {
			form.certificatePath.setText(chooser.getSelectedFile().getPath());
		}
	}
}

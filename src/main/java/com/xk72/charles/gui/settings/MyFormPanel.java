/*
 * Dialog form for one client SSL certificate, with a host location field and a PKCS#12 file path
 * that can be chosen by button. setValue loads a certificate object into the fields, and save
 * writes the fields back into that same object in place, so the caller sees the change through its
 * own reference.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationField;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class MyFormPanel extends AbstractSettingsFormPanel {
	private final LocationField source;
	/**
	 * The certificate being edited; setValue must run before save, which writes into it.
	 */
	private ClientSSLCertificate value;
	final JTextField certificatePath;
	final ClientSSLCertificatesSettingsPanel owner;

	public MyFormPanel(ClientSSLCertificatesSettingsPanel owner, Component parent) {
		super("Edit Client SSL Certificate", parent);

		this.owner = owner;

		setHelp(ctx.getBundle().getString("settings.clientSSLCertificates.editor.help"));

		setLayout(FormUtils.createFormLayout(null, false, false));

		// LocationField labelled "Host", which supplies the certificate's location.
		source = new LocationField("Host", false, false);
		add(source.getComponent());

		certificatePath = new JTextField(30);

		final JButton bChooseCertificate = new JButton("Choose");

		final JPanel p = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"));
		p.add(new JLabel("PKCS#12 File:"));
		p.add(certificatePath);
		p.add(bChooseCertificate, "wmin button");
		p.setBorder(FormUtils.createTitledBorder("Certificate"));

		add(p);

		final String blurb = ctx.getBundle().getString("settings.clientSSLCertificates.editor.blurb");
		// The blurb text area is added only when the bundle string is non-empty; a null or empty
		// blurb adds nothing.
		if (blurb != null && blurb.length() > 0) {
			add(FormUtils.createHelpTextArea(blurb), "span,left,growx");
		}

		// The listener receives both this form and the settings panel, so a chosen file can be
		// written into certificatePath.
		bChooseCertificate.addActionListener(new ChooseCertificateListener(this, owner));
	}

	public void setValue(ClientSSLCertificate value) {
		this.value = value;
		// The value is dereferenced straight away, so a null certificate throws here.
		source.setValue(value.getLocation());
		certificatePath.setText(value.getCertificatePath());
	}

	public ClientSSLCertificate getValue() {
		return value;
	}

	@Override public boolean preSave() throws SettingsException {
		return super.preSave();
	}

	public boolean save() {
		// Writes the edited host and path into the certificate held by value rather than into a
		// new object; returns true.
		value.setLocation(source.getValue());
		value.setCertificatePath(certificatePath.getText());

		return true;
	}

	public void setValue(Object o) {
		// Untyped entry point; anything other than a ClientSSLCertificate fails with a
		// ClassCastException.
		setValue((ClientSSLCertificate)o);
	}
}

/*
 * Lists the configured client SSL certificates in a two-column table that works on cloned rows.
 * Rows are edited through a MyFormPanel dialog, and table actions go through
 * ClientSSLCertificatesTableHandler. The configuration changes only when save copies the table
 * rows back.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TableEditorPanel;
import com.xk72.charles.gui.lib.TableModelWrapper;

/**
 * Client SSL Certificates.
 */
public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
	private final MyTableModel tableModel;

	/**
	 * Opens this panel on its own through test(), for checking the layout.
	 */
	public static void main(String[] args) {
		new ClientSSLCertificatesSettingsPanel().test();
	}

	public ClientSSLCertificatesSettingsPanel() {
		super(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.name"));
		setHelp(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.help"));

		final ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();

		setLayout(FormUtils.createFillLayout());

		add(FormUtils.createBlurb(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.blurb")));


		tableModel = new MyTableModel(this, clientSSLCertificatesConfiguration.getCertificates());
		// The table editor sees the model through a TableModelWrapper; the handler receives this
		// panel so its actions can reach the panel.
		final TableEditorPanel formPanel = new TableEditorPanel(new TableModelWrapper(tableModel), new ClientSSLCertificatesTableHandler(this));

		// This panel is passed twice, once as the owner and once as the parent component for the
		// editor dialog.
		formPanel.setEditor(new MyFormPanel(this, this));
		formPanel.setTitle("Certificates");
		formPanel.setPreferredHeight(100);

		add(formPanel.getComponent());
	}

	@Override public boolean save() {
		final ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
                                                    // Replaces the configuration's certificate list with
                                                    // the table's rows, which are clones; returns true
                                                    // unconditionally.
                                                    clientSSLCertificatesConfiguration.setCertificates(tableModel.getRows());
		return true;
	}
}

/*
 * Edits external proxy settings for three protocols: HTTP, HTTPS and SOCKS. Each one is held as a
 * mutable copy in configs, using the same index as protocols. One shared host, port and
 * authentication form shows whichever protocol is selected. showConfig flushes the form into the
 * protocol being left and then loads the new one. save flushes the form once more, writes every
 * copy back with the enabled flag and bypass settings, and applies them through the proxy manager.
 * updateForm sets which controls are enabled from the master checkbox, the authentication checkbox
 * and the per-protocol domain flag.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TableRendererUtils;
import com.xk72.charles.gui.transaction.ListTextUtils;
import com.xk72.proxy.ProxyServerConfiguration;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * Proxies.
 */
public class ExternalProxySettingsPanel extends SettingsPanel {
	// Protocols
	final static String protocols[] = {"http", "https", "socks"};
	/**
	 * Parallel to protocols and serverLabels: entry i labels protocols[i] in the protocol list.
	 */
	final static String protocolLabels[] = {"Web Proxy (HTTP)", "Secure Web Proxy (HTTPS)", "SOCKS Proxy"};
	final static String[] serverLabels = new String[]{"Web Proxy Server", "Secure Web Proxy Server", "SOCKS Proxy Server"};
	/**
	 * Only HTTP and HTTPS use the domain field; SOCKS (index 2) keeps it disabled even when
	 * authentication is required.
	 */
	static final boolean[] domainEditorFlags = new boolean[] {true,true,false};

	final ProxyServerConfiguration[] configs;
	/**
	 * The config the form is showing. It is null until showConfig first runs, and until then
	 * saveFormToConfig does nothing.
	 */
	ProxyServerConfiguration editingConfig;

	final JLabel lProxyHeading = new JLabel();
	final JTextField fProxyHost = new JTextField(10);
	final JTextField fProxyPort = new JTextField(4);
	final JCheckBox bRequiresAuthentication = new JCheckBox("Proxy server requires a password");
	final JLabel lProxyDomain = new JLabel("Domain:");
	final JLabel lProxyUsername = new JLabel("Username:");
	final JLabel lProxyPassword = new JLabel("Password:");
	final JTextField fProxyDomain = new JTextField(10);
	final JTextField fProxyUsername = new JTextField(10);
	final JPasswordField fProxyPassword = new JPasswordField(10);

	private final JLabel lExternalProxyBypass = new JLabel("Bypass external proxies for the following Hosts:");
	private final JCheckBox bAlwaysBypassLocalhost = new JCheckBox("Always bypass external proxies for localhost");
	private final JTextArea fExternalProxyBypass = new JTextArea(4, 20);
	private final JCheckBox bEnabled = new JCheckBox("Use External Proxy Servers");
	private final JLabel lProtocolsTable = new JLabel("Select a protocol to configure:");
	final JTable protocolsTable;

	final JTextArea lProxyEditorHelp = FormUtils.createHelpTextArea("The domain field is only required for Windows authentication (NTLM).");

	/**
	 * Copied from domainEditorFlags by showConfig; updateForm reads it to enable the domain label,
	 * field and help text.
	 */
	boolean showDomainEditor;

	public ExternalProxySettingsPanel() {
		super(CharlesContext.getInstance().getBundle().getString("settings.externalproxy.name"));

		setHelp(CharlesContext.getInstance().getBundle().getString("settings.externalproxy.help"));

		final ExternalProxyConfiguration externalProxyConfiguration = ctx.getConfiguration().getExternalProxyConfiguration();

		// Copy the models out of the configuration so we can modify a copy if the user cancels
		configs = new ProxyServerConfiguration[protocols.length];
		// getMutable supplies the copies that the form edits, so the stored configuration stays as
		// it was until save.
		for (int i = 0; i < protocols.length; i++) {
			configs[i] = externalProxyConfiguration.getConfiguration(protocols[i]).getMutable();
		}

		bEnabled.setSelected(externalProxyConfiguration.isEnabled());
		fExternalProxyBypass.setText(ListTextUtils.toText(externalProxyConfiguration.getBypassDomains()));
		bAlwaysBypassLocalhost.setSelected(externalProxyConfiguration.isAlwaysBypassLocalhost());

		bEnabled.addActionListener(new ExternalProxyEnabledListener(this));

		protocolsTable = new JTable(new ProxyTypesTableModel(this));
		protocolsTable.setPreferredScrollableViewportSize(new Dimension(100, 50));
		// With the header removed, the table shows only a checkbox column and a label column.
		protocolsTable.setTableHeader(null);
		protocolsTable.setRowSelectionAllowed(true);
		protocolsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		protocolsTable.setShowGrid(false);
		// Narrows column 0, which ProxyTypesTableModel uses for the Boolean active flag.
		protocolsTable.getColumnModel().getColumn(0).setMaxWidth(30);
		protocolsTable.getSelectionModel().addListSelectionListener(new ProtocolSelectionListener(this));

		TableRendererUtils.install(protocolsTable, String.class);
		TableRendererUtils.install(protocolsTable, Boolean.class);

		bRequiresAuthentication.addChangeListener(new RequiresAuthenticationListener(this));

		// Two growing columns; the rows hold the enable checkbox, then the protocol list and
		// editor side by side, then the bypass label, text area and localhost checkbox.
		setLayout(new MigLayout("wrap, fill", "[grow, fill]20lp[grow, fill]", "[]u[grow,fill]20lp[]r[]r[]"));

		add(bEnabled, "span");

		final JPanel p1 = new JPanel(new MigLayout("wrap, fill, ins 0", "[fill, grow]", "[]r[fill, grow]"));
		p1.add(lProtocolsTable);
		p1.add(new JScrollPane(protocolsTable));
		add(p1);

		final JPanel p2 = new JPanel(new MigLayout("wrap, fill, ins 0", "[]r[grow,fill]", "[][][][][]"));
		p2.add(lProxyHeading, "span");
		p2.add(fProxyHost, "split 3,span,gapafter 5,grow 1");
		p2.add(new JLabel(":"), "gapafter 5");
		p2.add(fProxyPort);
		p2.add(bRequiresAuthentication, "span");
		p2.add(lProxyDomain, "label");
		p2.add(fProxyDomain);

		p2.add(lProxyUsername, "label");
		p2.add(fProxyUsername);
		p2.add(lProxyPassword, "label");
		p2.add(fProxyPassword);
		p2.add(lProxyEditorHelp, "span, grow");

		add(p2);

		add(lExternalProxyBypass, "span");
		add(fExternalProxyBypass, "span");

		add(bAlwaysBypassLocalhost, "span");

		// Sets enabled states from the loaded values before any protocol is selected.
		updateForm();

		// Selects the first protocol (HTTP) so the form starts on it.
		protocolsTable.getSelectionModel().setSelectionInterval(0, 0);
	}

	public static void main(String[] args) {
		new ExternalProxySettingsPanel().test();
	}

	/**
	 * Uses the master checkbox for every control. Authentication fields are enabled only when auth
	 * is also ticked, and the domain fields additionally need showDomainEditor. Example: enabled,
	 * SOCKS selected, auth ticked gives username and password enabled but domain disabled.
	 */
	protected void updateForm() {
		boolean e = bEnabled.isSelected();

		lExternalProxyBypass.setEnabled(e);
		fExternalProxyBypass.setEnabled(e);

		lProtocolsTable.setEnabled(e);
		protocolsTable.setEnabled(e);

		lProxyHeading.setEnabled(e);
		fProxyHost.setEnabled(e);
		fProxyPort.setEnabled(e);
		bRequiresAuthentication.setEnabled(e);

		// When the master checkbox is off, requiresAuth is false, so the auth fields are disabled
		// whatever the auth checkbox says.
		boolean requiresAuth = e ? bRequiresAuthentication.isSelected() : false;

		lProxyDomain.setEnabled(showDomainEditor && requiresAuth);
		lProxyUsername.setEnabled(requiresAuth);
		lProxyPassword.setEnabled(requiresAuth);
		fProxyDomain.setEnabled(showDomainEditor && requiresAuth);
		fProxyUsername.setEnabled(requiresAuth);
		fProxyPassword.setEnabled(requiresAuth);
		lProxyEditorHelp.setEnabled(showDomainEditor && requiresAuth);
		
		bAlwaysBypassLocalhost.setEnabled(e);
	}

	/**
	 * saveFormToConfig must run before editingConfig is reassigned below. Otherwise the fields
	 * typed for the previous protocol would be overwritten without being stored. This method does
	 * not call updateForm.
	 */
	void showConfig(int selectedProtocol) {
		saveFormToConfig();

		lProxyHeading.setText(serverLabels[selectedProtocol]);

		ProxyServerConfiguration config = configs[selectedProtocol];

		fProxyHost.setText(config.getHost());
		// A port of 0 or less shows as an empty field; saveFormToConfig turns an empty field back
		// into 0, so the pair round-trips.
		fProxyPort.setText(config.getPort() > 0 ? Integer.toString(config.getPort()) : "");
		bRequiresAuthentication.setSelected(config.isRequiresAuthentication());
		fProxyDomain.setText(config.getDomain());
		fProxyUsername.setText(config.getUsername());
		fProxyPassword.setText(config.getPassword());
		showDomainEditor = domainEditorFlags[selectedProtocol];

		editingConfig = config;
	}

	final void saveFormToConfig() {
		if (editingConfig != null) {
			editingConfig.setHost(fProxyHost.getText());
			
			try {
				// Any parse failure, such as an empty or non-numeric field, stores 0. Example:
				// "8080" becomes 8080, while "" or "80a" becomes 0.
				editingConfig.setPort(Integer.parseInt(fProxyPort.getText()));
			} catch (Exception e) {
				editingConfig.setPort(0);
			}
			
			editingConfig.setRequiresAuthentication(bRequiresAuthentication.isSelected());
			editingConfig.setDomain(fProxyDomain.getText());
			editingConfig.setUsername(fProxyUsername.getText());
			// The password field returns a char array, which is turned into a String for the
			// config.
			editingConfig.setPassword(new String(fProxyPassword.getPassword()));
		}
	}

	public boolean save() {
		// Flushes the protocol currently shown first; otherwise its unsaved field edits would be
		// missing from configs.
		saveFormToConfig();

		ExternalProxyConfiguration epc = ctx.getConfiguration().getExternalProxyConfiguration();

		for (int i = 0; i < protocols.length; i++) {
			epc.setConfiguration(protocols[i], configs[i]);
		}

		epc.setEnabled(bEnabled.isSelected());
		// Converts the bypass text area back into a list with ListTextUtils, the reverse of the
		// toText call in the constructor.
		epc.setBypassDomains(ListTextUtils.fromText(fExternalProxyBypass.getText()));
		epc.setAlwaysBypassLocalhost(bAlwaysBypassLocalhost.isSelected());

		// Applies the settings only after all of them have been written to the configuration;
		// returns true unconditionally.
		ctx.getProxyManager().applyExternalProxies();

		return true;
	}

}

package com.xk72.charles.gui.settings;

/**
 * Enables the credential fields as "Proxy server requires a password" is ticked.
 */
final class RequiresAuthenticationListener extends ExternalProxyEnabledListener {

	RequiresAuthenticationListener(ExternalProxySettingsPanel panel) {
		// Gives the same refresh as its parent, updateForm, on each action or change.
		super(panel);
	}
}

/*
 * Tray action that flips the external proxy configuration's enabled flag and then asks the proxy
 * manager to apply external proxies.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExternalProxyItemListener implements ActionListener {

    private ExternalProxyConfiguration externalProxyConfiguration;

    ExternalProxyItemListener(ExternalProxyConfiguration externalProxyConfiguration) {
        this.externalProxyConfiguration = externalProxyConfiguration;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        externalProxyConfiguration.setEnabled(!externalProxyConfiguration.isEnabled());
        // This runs after the flip, so the apply step sees the new enabled value.
        CharlesContext.getInstance().getProxyManager().applyExternalProxies();
    }

}

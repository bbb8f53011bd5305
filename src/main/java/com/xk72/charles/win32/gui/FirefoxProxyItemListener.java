/*
 * Tray action that flips the static Firefox proxy enabled state. The check item given to the
 * constructor is ignored.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.firefox.FirefoxProxyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirefoxProxyItemListener implements ActionListener {

    FirefoxProxyItemListener(TrayIconPopupCheckItem firefoxProxyItem) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FirefoxProxyManager.setEnabled(!FirefoxProxyManager.isEnabled());
    }

}

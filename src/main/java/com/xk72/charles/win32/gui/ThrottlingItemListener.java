/*
 * Tray action that flips throttling on the proxy manager. The check item argument is not kept.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThrottlingItemListener implements ActionListener {

    private ProxyManager proxyManager;

    ThrottlingItemListener(CharlesContext context, TrayIconPopupCheckItem throttleItem) {
        // The manager is fetched once here and reused for every click.
        this.proxyManager = context.getProxyManager();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        proxyManager.setThrottling(!proxyManager.isThrottling());
    }

}

/*
 * Tray action that switches the Windows system proxy. When it is on, it is turned off; otherwise
 * it is pointed at this program's configured proxy port.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.win32.WinProxyManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WindowsProxyItemListener implements ActionListener {

    WindowsProxyItemListener(TrayIconPopupCheckItem windowsProxyItem) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The state is read from WinProxyManager on each click, not from the check item.
        if (WinProxyManager.isEnabled()) {
            WinProxyManager.disableProxy();
        } else {
            // HTTP and HTTPS only: the program runs no SOCKS proxy for clients.
            WinProxyManager.enableProxy(CharlesContext.getInstance().getConfiguration().getProxyPort(), -1, null);
        }
    }

}

package com.xk72.charles;

import com.xk72.charles.firefox.FirefoxProxyManager;
import com.xk72.charles.win32.WinProxyManager;
import com.xk72.charles.win32.gui.CertificateEntry;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;

/**
 * Stops the proxy and undoes what the program set up, once, however many ways the program ends.
 */
public final class ShutdownCoordinator {
    private static boolean done;

    public static synchronized void shutdown() {
        // Second and later calls do nothing, so exit and the shutdown hook can both call this.
        if (done)
            return;
        done = true;
        CharlesContext.getInstance().getProxyManager().stop();
        WinProxyManager.disableProxy();
        FirefoxProxyManager.setEnabled(false);
        Win32HotkeyUtils.disableHotkeys();
        CertificateEntry.removeTrayIcon();
    }
}

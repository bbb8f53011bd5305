/*
 * Adds nothing to CheckItemStateListener apart from its own type name.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;

final class FirefoxProxyStateListener extends CheckItemStateListener {

    FirefoxProxyStateListener(TrayIconPopupCheckItem item) {
        super(item);
    }

}

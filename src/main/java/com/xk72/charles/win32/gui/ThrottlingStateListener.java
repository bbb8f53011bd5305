/*
 * Adds nothing to CheckItemStateListener apart from its own type name.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;

final class ThrottlingStateListener extends CheckItemStateListener {

    ThrottlingStateListener(TrayIconPopupCheckItem item) {
        super(item);
    }

}

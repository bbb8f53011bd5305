/*
 * Dialogs get MainWindow's showing frame as parent, or null when none is showing.
 */
package com.xk72.charles;

import java.awt.Component;

public final class UiSupport {

    public static Component getDialogParent() {
        return MainWindow.getFrame();
    }
}

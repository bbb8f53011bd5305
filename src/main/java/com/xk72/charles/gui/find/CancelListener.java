/*
 * Hides the find dialog it was given when the action fires, without disposing it, so the dialog
 * can be shown again.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the find dialog without searching.
 */
final class CancelListener implements ActionListener {
    private final FindDialog dialog;

    CancelListener(FindDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
    }
}

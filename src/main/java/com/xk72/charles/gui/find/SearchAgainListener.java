/*
 * Re-runs the results dialog's search when Search Again is pressed, which refreshes the hits in
 * place.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchAgainListener implements ActionListener {
    private FindResultsDialog dialog;

    SearchAgainListener(FindResultsDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.search();
    }
}

/*
 * On a double-click in the results table, finds the hit under the pointer and shows it in the
 * session frame it came from, raising the main frame first.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ResultsMouseListener extends MouseAdapter {
    private CharlesFrame frame;
    private FindResultsDialog dialog;

    ResultsMouseListener(FindResultsDialog dialog, CharlesFrame frame) {
        this.dialog = dialog;
        this.frame = frame;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            int row = dialog.table.rowAtPoint(e.getPoint());

            if (row == -1) {
                return;
            }

            // getModel here returns the TableSorter wrapping HitsTableModel, and column -1 asks
            // for the SearchHit itself.
            SearchHit searchHit = (SearchHit) dialog.table.getModel().getValueAt(row, -1);

            if (searchHit != null) {
                frame.setVisible(true);
                frame.bringToFront(dialog.sessionFrame);
                dialog.sessionFrame.select(searchHit);
            }
        }
    }
}

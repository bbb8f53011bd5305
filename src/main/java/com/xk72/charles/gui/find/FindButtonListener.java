/*
 * Reads the Find dialog's current control states into a SearchOptions, starts a results search
 * owned by the main frame, then hides the dialog.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindButtonListener implements ActionListener {
    private CharlesFrame frame;
    private FindDialog dialog;

    FindButtonListener(FindDialog dialog, CharlesFrame frame) {
        this.dialog = dialog;
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent e) {
        SearchOptions searchOptions = new SearchOptions();

        searchOptions.setText(dialog.input.getText());
        searchOptions.setCaseSensitive(dialog.caseSensitive.isSelected());
        searchOptions.setWholeWords(dialog.wholeWords.isSelected());

        // bit flags for the parts of a transaction to search
        int where = 0;
        where |= (dialog.whereRequestHeader.isSelected() ? 0x01 : 0);
        where |= (dialog.whereRequestBody.isSelected() ? 0x02 : 0);
        where |= (dialog.whereResponseHeader.isSelected() ? 0x04 : 0);
        where |= (dialog.whereResponseBody.isSelected() ? 0x08 : 0);
        searchOptions.setWhere(where);

        // FindResultsDialog treats scope 1 as the whole session and any other value as the
        // selected node, so Selected maps to 2.
        searchOptions.setScope(dialog.scopeSession.isSelected() ? 1 : 2);

        new FindResultsDialog(frame, searchOptions).search();
        // The dialog is hidden rather than disposed, so its controls keep their settings for the
        // next Find.
        dialog.setVisible(false);
    }
}

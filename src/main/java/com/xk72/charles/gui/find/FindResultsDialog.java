/*
 * Shows the hits of one search as a sortable table. The constructor fixes the search root from the
 * main frame's selected session frame and the options' scope, and builds a HitSearcher bound to
 * that root. search runs it, sorts the hits, loads them and shows the dialog, and it can be called
 * again to refresh. If there is no session frame or no root, the dialog is disposed at once and
 * search does nothing.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.DialogSupport;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TableSorter;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.Container;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class FindResultsDialog extends JDialog {
    JTable table;
    private ModelNode root;
    /**
     * This field is package-private so ResultsMouseListener can bring this session frame to the
     * front and select a hit in it.
     */
    AbstractSessionFrame sessionFrame;
    private HitSearcher searcher;
    private HitsTableModel hitsTableModel;

    public FindResultsDialog(CharlesFrame charlesFrame, SearchOptions searchOptions) {
        super(charlesFrame, "Search Results");

        if (charlesFrame.getSelectedFrame() instanceof AbstractSessionFrame) {
            sessionFrame = (AbstractSessionFrame) charlesFrame.getSelectedFrame();

            // scope 1 searches the whole session, otherwise only the selection
            if (searchOptions.getScope() == 1) {
                root = sessionFrame.getSession();
            } else {
                root = sessionFrame.getSelectedModelNode();
            }
        }

        // This covers both a selected frame that is not a session frame and an empty selection.
        // searcher stays null, so search returns at once.
        if (root == null) {
            dispose();
            return;
        }

        searcher = new HitSearcher(searchOptions, root);
        hitsTableModel = new HitsTableModel();

        TableSorter tableSorter = new TableSorter(hitsTableModel);
        // The string key names where the table's column states are stored. layoutColumns sets the
        // URL column to 300 pixels and the # column to five characters.
        table = new MemoryJTable(tableSorter, "FindResultsDialog.TABLE_COLUMN_STATES2") {
            @Override
            protected void layoutColumns() {
                TableColumns.setColumnWidth(this, 1, 300);
                TableColumns.setColumnCharWidth(this, 0, 5);
            }
        };
        tableSorter.addMouseListenerToHeaderInTable(table);
        table.addMouseListener(new ResultsMouseListener(this, charlesFrame));

        final JButton searchAgainButton = new JButton("Search Again");

        Container cp = getContentPane();
        cp.setLayout(new MigLayout("wrap,fill", "[fill]"));
        cp.add(new JLabel("Text to find:"), "split 3, span, grow 0");
        cp.add(new JLabel(searchOptions.getText()));
        cp.add(searchAgainButton, "tag ok");
        cp.add(new JScrollPane(table), "growx");

        pack();

        setLocation((int) charlesFrame.getLocation().getX() + 20, (int) charlesFrame.getLocation().getY() + 20);
        searchAgainButton.addActionListener(new SearchAgainListener(this));

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        DialogSupport.install(this);
    }

    public void search() {
        if (searcher == null) {
            return;
        }

        List hits;
        
        // Each call builds a fresh hit list, so Search Again reflects the session as it is now.
        if ((hits = searcher.search()).isEmpty())
        {
            ExtendedJOptionPane.showMessage(getOwner(), "No results found.", "Search Results", JOptionPane.INFORMATION_MESSAGE);
            dispose();
            return;
        }

        // The list is sorted in place before it goes to the model, which fixes the model's row
        // order and the # numbering.
        Collections.sort(hits, new HitComparator());
        hitsTableModel.setHits(hits);

        setVisible(true);
    }
}

/*
 * Wraps a Swing table around a NavigatorTableModel so that selection can be read and set through
 * Navigator's generic calls. The constructor builds the table, registers it under the client
 * property that Navigator.forComponent reads, and listens to its selection model. Each finished
 * selection change goes on to change listeners through fireStateChanged. Values are selected by
 * the row index that the model's indexOf gives, and scrolling is deferred to the event queue.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Presents a table with whatever model we want
 */
public abstract class TableNavigator
        extends Navigator
        implements ListSelectionListener {

    /**
     * Paired by position with COLUMN_WIDTHS: column 3 gets 0.2, column 4 gets 0.4, column 7 gets
     * 0.1 and column 8 gets 0.3, which sum to 1.0.
     */
    static final int VISIBLE_COLUMNS[] = new int[]{3, 4, 7, 8};
    static final float COLUMN_WIDTHS[] = new float[]{0.2f, 0.4f, 0.1f, 0.3f};
    protected JTable table;
    private NavigatorTableModel model;

    public TableNavigator(NavigatorTableModel model) {
        this.model = model;
        table = new MemoryJTable("NavigatorJTable.TABLE_COLUMN_STATES") {
            // Columns 0, 1, 2, 5 and 6 get fixed or text-based widths first, and the relative
            // widths are then applied to the columns in VISIBLE_COLUMNS.
            protected void layoutColumns() {
                TableColumns.setFixedColumnWidth(this, 0, 21);
                TableColumns.setColumnWidthForText(this, 1, 5, "999", true);
                TableColumns.setColumnWidthForText(this, 2, 5, "POST", true);
                TableColumns.setColumnWidthForText(this, 5, 5, "99999 ms", true);
                TableColumns.setColumnWidthForText(this, 6, 5, "9999 bytes", true);
                TableColumns.setRelativeColumnWidths(this, VISIBLE_COLUMNS, COLUMN_WIDTHS);
            }
        };
        table.setModel(model.getTableModel());
        TableColumns.configure(table);
        // Same key as Navigator's CLIENT_PROPERTY_KEY, so forComponent(table) hands back this
        // navigator.
        table.putClientProperty("charles.Navigator", this);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(this);
        // Keeps any larger row height; a default of 16 becomes 20.
        table.setRowHeight(Math.max(table.getRowHeight(), 20));
    }

    public final Object getModel() {
        return model;
    }

    public final JComponent getComponent() {
        return table;
    }

    public final Object getValueAt(int x, int y) {
        int row = -1;
        if ((row = table.rowAtPoint(new Point(x, y))) != -1) {
            // The value comes from the table model with column -1, the same lookup that
            // getSelectedValues makes for each selected row.
            return table.getModel().getValueAt(row, -1);
        }
        return null;
    }

    public final List getSelectedValues() {
        // An empty selection gives null, not an empty list, so callers must check for it.
        int rows[] = table.getSelectedRows();
        if (rows.length > 0) {
            ArrayList values = new ArrayList(rows.length);
            for (int i : rows) {
                values.add(table.getModel().getValueAt(i, -1));
            }
            return values;
        }
        return null;
    }

    public final boolean selectValue(Object value) {
        int row = model.indexOf(value);
        if (row != -1) {
            table.setRowSelectionInterval(row, row);
            // Scrolling is queued with invokeLater, so it runs only after this call has returned.
            SwingUtilities.invokeLater(new SelectedRowScroller(this, row));
            return true;
        }
        return false;
    }

    public final boolean selectValues(Object values[]) {
        // Clearing first leaves only the matched values selected. With no match, or with an empty
        // array, the selection stays empty and false is returned.
        table.clearSelection();
        int row = -1;
        boolean didSelect = false;
        for (Object value : values) {
            if ((row = model.indexOf(value)) != -1) {
                table.addRowSelectionInterval(row, row);
                SwingUtilities.invokeLater(new AddedRowScroller(this, row));
                didSelect = true;
            }
        }
        return didSelect;
    }

    public final void selectAtPoint(int x, int y) {
        // A right-click on an already selected row keeps a multi-row selection intact. A point
        // outside any row gives -1, and selects nothing.
        int row = table.rowAtPoint(new Point(x, y));
        if (row != -1 && !table.isRowSelected(row)) {
            table.setRowSelectionInterval(row, row);
        }
    }

    public void valueChanged(ListSelectionEvent event) {
        // Skips events while the selection is still changing, for example while dragging over
        // rows, so listeners hear once when it settles.
        if (event.getValueIsAdjusting()) {
            return;
        }
        fireStateChanged();
    }

    void scrollToRow(int row) {
        // Assumes every row has the same height: row 10 at height 20 gives a rectangle at y 200
        // that is 20 pixels tall.
        Rectangle r = new Rectangle(0, row * table.getRowHeight(), 1, table.getRowHeight());
        table.scrollRectToVisible(r);
    }
}

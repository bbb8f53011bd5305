/*
 * Keeps a permutation of the wrapped model's row indexes and answers every table call through it,
 * so the wrapped model is never reordered. The wrapped model's change events trigger a full
 * re-sort and are passed on, and header clicks choose the sort column.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another model sorted by one column, chosen by clicking its header; a second
 * click on the same header reverses the order. Column -1 (the whole row value) passes through to
 * the sorted row.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
  private final TableModel model;
  /** The model row shown at each row. */
  private Integer[] rows = new Integer[0];
  /**
   * Model column the rows are sorted by; -1 keeps the wrapped model's order.
   */
  private int sortColumn = -1;
  private boolean ascending = true;

  public TableSorter(final TableModel model) {
    this.model = model;
    model.addTableModelListener(this);
    // Registering before sorting means a change made right after construction still re-sorts.
    sort();
  }

  public void addMouseListenerToHeaderInTable(final JTable table) {
    table.getTableHeader().addMouseListener(new MouseAdapter() {
      public void mouseClicked(final MouseEvent e) {
        // getColumnIndexAtX gives -1 for a click right of the last column, and converting -1 stays
        // -1, so such clicks sort nothing.
        final int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
        if (column != -1)
          sortBy(column);
      }
    });
  }

  void sortBy(final int column) {
    // A new column starts ascending and the same column flips: with sortColumn 2 ascending,
    // clicking 2 gives descending and clicking 3 gives ascending.
    ascending = column != sortColumn || !ascending;
    sortColumn = column;
    sort();
    fireTableDataChanged();
  }

  private void sort() {
    // Rebuilt from the identity order each time, so rows added or removed in the model are picked
    // up.
    rows = new Integer[model.getRowCount()];
    for (int i = 0; i < rows.length; i++)
      rows[i] = i;
    if (sortColumn != -1)
      Arrays.sort(rows, new Comparator<Integer>() {
        public int compare(final Integer a, final Integer b) {
          final int result = compareValues(model.getValueAt(a, sortColumn), model.getValueAt(b, sortColumn));
          return ascending ? result : -result;
        }
      });
  }

  /**
   * Values of one Comparable class compare naturally, anything else by its text.
   */
  private static int compareValues(final Object a, final Object b) {
    if (a instanceof Comparable && b != null && a.getClass() == b.getClass())
      return ((Comparable) a).compareTo(b);
    // Mixed classes and nulls compare as text, so Integer 10 against String "9" sorts as "10"
    // before "9", and a null reads as "null".
    return String.valueOf(a).compareTo(String.valueOf(b));
  }

  public void tableChanged(final TableModelEvent e) {
    sort();
    // HEADER_ROW marks a change of columns, which the table must rebuild rather than just redraw.
    if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
      fireTableStructureChanged();
    else
      fireTableDataChanged();
  }

  public int getRowCount() {
    return rows.length;
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(final int column) {
    return model.getColumnName(column);
  }

  public Class getColumnClass(final int column) {
    return model.getColumnClass(column);
  }

  public Object getValueAt(final int row, final int column) {
    return model.getValueAt(rows[row], column);
  }

  public boolean isCellEditable(final int row, final int column) {
    return model.isCellEditable(rows[row], column);
  }

  public void setValueAt(final Object value, final int row, final int column) {
    model.setValueAt(value, rows[row], column);
  }
}

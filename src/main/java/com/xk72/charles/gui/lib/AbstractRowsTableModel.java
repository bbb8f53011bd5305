package com.xk72.charles.gui.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * A table model with one row object a row, which TableHelper adds and removes.
 */
public abstract class AbstractRowsTableModel<T> extends AbstractTableModel {
  protected final List<T> rows;

  public AbstractRowsTableModel(final List<T> rows) {
    // The list is kept, not copied, so rows the caller adds to it show in the table.
    this.rows = rows;
  }

  public int getRowCount() {
    return rows.size();
  }

  /**
   * A copy of the rows, less those added but never given a value (newRow() may give null).
   */
  public List<T> getRows() {
    final List<T> copy = new ArrayList<T>(rows);
    // Null rows stay in the table but are never handed to the caller.
    copy.removeIf(Objects::isNull);
    return copy;
  }

  /**
   * Tells the table that a row changed.
   */
  public void setDirty() {
    // Reports every row as changed, since which one changed is not known here.
    fireTableDataChanged();
  }

  /**
   * The row that Add starts from.
   */
  public abstract T newRow();
}

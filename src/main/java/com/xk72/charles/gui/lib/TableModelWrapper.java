package com.xk72.charles.gui.lib;

/**
 * Shows the rows and columns of another rows model read-only, for a table whose rows are edited in
 * a form. The rows list is shared, so the other model's getRows() has every row added or removed
 * here.
 */
public class TableModelWrapper<T> extends AbstractRowsTableModel<T> {
  private final AbstractRowsTableModel<T> model;

  /**
   * Passing the other model's list makes both models hold the same rows.
   */
  public TableModelWrapper(final AbstractRowsTableModel<T> model) {
    super(model.rows);
    this.model = model;
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  public String getColumnName(final int column) {
    return model.getColumnName(column);
  }

  public Class<?> getColumnClass(final int column) {
    return model.getColumnClass(column);
  }

  /**
   * Row indices match in both models because they share one rows list.
   */
  public Object getValueAt(final int row, final int column) {
    return model.getValueAt(row, column);
  }

  /**
   * New rows come from the other model, so they are of its row type.
   */
  public T newRow() {
    return model.newRow();
  }
}

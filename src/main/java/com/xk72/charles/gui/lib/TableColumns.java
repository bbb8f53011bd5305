package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Column widths and the common look of tables. Columns are given by their index in the column
 * model. Widths set here are preferred widths; the table shares its real width among them.
 */
public final class TableColumns {

  /**
   * No grid lines and no space between cells.
   */
  public static void configure(final JTable table) {
    table.setShowGrid(false);
    // No spacing, so cells touch and no gap shows where grid lines were.
    table.setIntercellSpacing(new Dimension(0, 0));
  }

  /**
   * Configured, and the tree draws no lines between its rows, which look broken across cells.
   */
  public static void setupTreeTable(final JTreeTable table) {
    configure(table);
    table.getTree().putClientProperty("JTree.lineStyle", "None");
  }

  /**
   * Set up as a tree table, with every column but the last as wide as its widest row.
   */
  public static void setupColumns(final JTreeTable table) {
    setupTreeTable(table);
    // Stops before the last column, which keeps its own width.
    for (int column = 0; column < table.getColumnCount() - 1; column++)
      sizeColumn(table, column, 10);
  }

  public static void setColumnWidth(final JTable table, final int column, final int width) {
    table.getColumnModel().getColumn(column).setPreferredWidth(width);
  }

  /**
   * Wide enough for that many digits.
   */
  public static void setColumnCharWidth(final JTable table, final int column, final int chars) {
    // E.g. 6 digits with a '0' 7 pixels wide gives 42.
    setColumnWidth(table, column, chars * metrics(table).charWidth('0'));
  }

  /**
   * The column cannot be resized.
   */
  public static void setFixedColumnWidth(final JTable table, final int column, final int width) {
    final TableColumn tableColumn = table.getColumnModel().getColumn(column);
    // Equal minimum and maximum leave nothing to drag.
    tableColumn.setMinWidth(width);
    tableColumn.setMaxWidth(width);
  }

  /**
   * Wide enough for the text with a margin on each side, and fixed at that if asked.
   */
  public static void setColumnWidthForText(final JTable table, final int column, final int margin, final String text, final boolean fixed) {
    final int width = metrics(table).stringWidth(text) + 2 * margin;
    if (fixed)
      setFixedColumnWidth(table, column, width);
    else
      setColumnWidth(table, column, width);
  }

  /**
   * The columns share widths in the given ratios of a nominal 1000 pixels; the table keeps them
   * roughly in ratio as it shrinks them to fit.
   */
  public static void setRelativeColumnWidths(final JTable table, final int[] columns, final float[] ratios) {
    for (int i = 0; i < columns.length; i++)
      setColumnWidth(table, columns[i], Math.round(ratios[i] * 1000));
  }

  /**
   * As wide as the widest rendered cell in the column, plus the margin.
   */
  public static void sizeColumn(final JTable table, final int column, final int margin) {
    int width = 0;
    // Every row is rendered, so the cost grows with the row count; an empty table gives just the
    // margin.
    for (int row = 0; row < table.getRowCount(); row++) {
      final Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
      // The rendered size, not the text width, so icons and fonts count.
      width = Math.max(width, cell.getPreferredSize().width);
    }
    setColumnWidth(table, column, width + margin);
  }

  /**
   * Takes the width that the other columns leave over.
   */
  public static void fitColumn(final JTable table, final int column) {
    final TableColumnModel columns = table.getColumnModel();
    // The table's current width; before it is laid out this is 0 and the result can be negative.
    int width = table.getWidth();
    for (int i = 0; i < columns.getColumnCount(); i++)
      if (i != column)
        width -= columns.getColumn(i).getPreferredWidth();
    setColumnWidth(table, column, width);
  }

  /**
   * Ends any cell edit in the tables in the container, keeping the edited values.
   */
  public static void stopEditing(final Container container) {
    if (container instanceof JTable && ((JTable) container).isEditing())
      ((JTable) container).getCellEditor().stopCellEditing();
    // Recurses into every child, so tables nested at any depth are reached.
    for (Component child : container.getComponents())
      if (child instanceof Container)
        stopEditing((Container) child);
  }

  private static FontMetrics metrics(final JTable table) {
    return table.getFontMetrics(table.getFont());
  }
}

/*
 * Presents a session's cached nodes as the rows of a Swing table, in the cache's order. The base
 * cache's callbacks map onto table events: createValue fires a row insert, onItemRemoved a row
 * delete and onItemAdded a row update. Because initialize() alone sets tableModel, it must run
 * before the first of these callbacks. Cell values are read from each row's transaction.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.gui.navigator.NavigatorTableModel;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionReference;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A session's requests in sequence, as the rows of a table. Column -1 gives a row's node.
 */
public final class SequenceNodeCache extends SessionNodeCache implements NavigatorTableModel {
  /**
   * Indexed by column number in getColumnValue; the first column has an empty header.
   */
  private static final String[] COLUMNS = { "", "Code", "Method", "Host", "File", "Duration", "Size", "Status", "Info" };
  private AbstractTableModel tableModel;

  public SequenceNodeCache(final Session session, final NodeSelector selector) {
    super(session, selector);
  }

  @Override
  protected void initialize() {
    tableModel = new AbstractTableModel() {
      public int getRowCount() {
        return size();
      }

      public int getColumnCount() {
        return COLUMNS.length;
      }

      @Override
      public String getColumnName(final int column) {
        return COLUMNS[column];
      }

      public Object getValueAt(final int row, final int column) {
        final ModelNode node = (ModelNode) nodes.get(row);
        // A TransactionReference row shows its source transaction, and every other node is cast to
        // Transaction, so the cache must hold only these two kinds.
        return column == -1 ? node : getColumnValue(node instanceof TransactionReference ? ((TransactionReference) node).getSource() : (Transaction) node, column);
      }
    };
  }

  private static Object getColumnValue(final Transaction t, final int column) {
    switch (column) {
      // Both columns hand the renderer the whole transaction rather than text.
      case 0:
      case 4:
        return t;
      case 1:
        // A status of 0 shows as an empty cell, while 404 gives "404".
        return t.getResponseStatus() != 0 ? String.valueOf(t.getResponseStatus()) : "";
      case 2:
        return t.getMethod();
      case 3:
        return t.getProtocol() + "://" + t.getHost() + (t.getPort() != -1 ? ":" + t.getPort() : "");
      case 5:
        final Long duration = ProtobufFields.getDuration(t, null);
        return duration != null ? duration + " ms" : "";
      case 6:
        return t.getTotalSize() + " bytes";
      case 7:
        return Transaction.getStatusText(t.getStatus());
      default:
        return t.getException() != null ? t.getException().toString() : t.getNotes();
    }
  }

  public TableModel getTableModel() {
    return tableModel;
  }

  @Override
  protected Object createValue(final ModelNode node, final int insertIndex) {
    // Announces the new row at the cache's insert position and keeps the node itself as the row's
    // value.
    tableModel.fireTableRowsInserted(insertIndex, insertIndex);
    return node;
  }

  @Override
  protected void onItemRemoved(final int index, final Object item) {
    tableModel.fireTableRowsDeleted(index, index);
  }

  @Override
  protected void onItemAdded(final ModelNode node, final Object data) {
    // A node no longer in the cache gives -1 and sends no event.
    final int row = indexOf(node);
    if (row != -1)
      tableModel.fireTableRowsUpdated(row, row);
  }
}

/*
 * Base for viewers that show messages in a tree table; it builds a PopupTreeTable and supplies its
 * popup menu from createPopupMenu for the given transaction.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.PopupTreeTable;
import com.xk72.charles.model.Transaction;

import java.util.function.Supplier;

/**
 * Shows the messages as a tree table, whose rows a double click opens and closes.
 */
public abstract class ProtobufTreeViewer extends ProtobufViewer {

  protected JTreeTable createTreeTable(final TreeTableModel model, final Transaction transaction) {
    // The menu is made only when the table calls the supplier, not when the table is built.
    return new PopupTreeTable(model, new Supplier<TransactionViewerPopupMenu>() {
      public TransactionViewerPopupMenu get() {
        return createPopupMenu(transaction);
      }
    });
  }

  /**
   * Subclasses can override this to return a menu of their own; the default is built from the
   * transaction alone.
   */
  protected TransactionViewerPopupMenu createPopupMenu(final Transaction transaction) {
    return new TransactionViewerPopupMenu(transaction);
  }
}

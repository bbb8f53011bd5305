/*
 * Renders a table cell for a Transaction with the default label look and the icon for the
 * transaction's icon key, falling back to the "generic" tree icon when there is no key.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.TransactionIconKeys;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionTableCellRenderer extends DefaultTableCellRenderer {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    if (value instanceof Transaction) {
      Transaction transaction = (Transaction) value;
      String resKey = TransactionIconKeys.getIconKey(transaction);
      if (resKey != null) {
        setIcon(IconLoader.getIcon(resKey, "tree"));
      } else {
        setIcon(IconLoader.getIcon("generic", "tree"));
      }
    } else {
      // The same label instance draws every cell, so without this a non-transaction cell would
      // keep the previous row's icon.
      setIcon(null);
    }
    return this;
  }
}

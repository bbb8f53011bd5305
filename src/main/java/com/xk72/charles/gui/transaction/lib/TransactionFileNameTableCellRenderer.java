/*
 * Shows a transaction's file name as the cell text, or "<default>" when the name is null or empty,
 * on top of the icon the parent renderer sets.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;

public class TransactionFileNameTableCellRenderer extends TransactionTableCellRenderer {
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    // The parent call sets colours and the icon first, so the setText below replaces its text.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if (value instanceof Transaction) {
      Transaction transaction = (Transaction) value;
      String fileName = transaction.getFileName();
      if (fileName == null || fileName.length() == 0) {
        fileName = "<default>";
      }
      setText(fileName);
    }

    return this;
  }
}

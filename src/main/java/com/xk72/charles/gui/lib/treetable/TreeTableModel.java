package com.xk72.charles.gui.lib.treetable;

import javax.swing.tree.TreeModel;

/**
 * A tree whose nodes have values in columns, shown by a JTreeTable. Column 0 is drawn by the tree
 * itself.
 */
public interface TreeTableModel extends TreeModel {

  int getColumnCount();

  String getColumnName(int column);

  Class getColumnClass(int column);

  /**
   * Values are looked up by node, not by row, so they follow the node through expansion and
   * collapse.
   */
  Object getValueAt(Object node, int column);

  boolean isCellEditable(Object node, int column);

  void setValueAt(Object value, Object node, int column);
}

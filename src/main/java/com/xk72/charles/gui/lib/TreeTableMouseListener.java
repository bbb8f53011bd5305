package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;

/**
 * Expands or collapses a row of a JTreeTable when it is clicked the given number of times.
 */
public class TreeTableMouseListener extends MouseAdapter {
  private final int clickCount;

  public TreeTableMouseListener(final int clickCount) {
    this.clickCount = clickCount;
  }

  public void mouseClicked(final MouseEvent e) {
    // The source must be a JTreeTable; any other component throws here.
    final JTreeTable table = (JTreeTable) e.getSource();
    final int row = table.rowAtPoint(e.getPoint());
    // Only a click sequence of exactly this count toggles. With 2, single clicks are ignored, and
    // so is the third click of a triple click.
    if (e.getClickCount() != clickCount || row == -1)
      return;
    final JTree tree = table.getTree();
    // Table rows are the tree's rows, so the table row is the tree row.
    if (tree.isExpanded(row))
      tree.collapseRow(row);
    else
      tree.expandRow(row);
  }
}

package com.xk72.charles.gui.lib;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws every node, open, closed or leaf, with the generic tree icon.
 */
public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {

  public CharlesBasicTreeCellRenderer() {
    // One shared icon; if the resource is missing it is null and nodes draw without one.
    final Icon icon = IconLoader.getIcon("generic", "tree");
    setLeafIcon(icon);
    setOpenIcon(icon);
    setClosedIcon(icon);
  }
}

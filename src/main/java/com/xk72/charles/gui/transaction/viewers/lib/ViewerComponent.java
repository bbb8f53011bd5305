package com.xk72.charles.gui.transaction.viewers.lib;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * What a viewer shows of a transaction: its view in a scroll pane, ready to be put in a tab.
 */
public class ViewerComponent extends JScrollPane {

  public ViewerComponent(final Component view) {
    // A long body scrolls inside the tab instead of stretching it.
    super(view);
  }
}

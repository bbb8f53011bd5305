package com.xk72.charles.gui.transaction.viewers.lib;

import java.awt.Component;

/**
 * What a ContentViewer shows of a transaction, ready to be put in a tab.
 */
public class ViewerContent extends ViewerComponent {

  /**
   * A separate type for content from a ContentViewer; it adds nothing else.
   */
  public ViewerContent(final Component view) {
    super(view);
  }
}

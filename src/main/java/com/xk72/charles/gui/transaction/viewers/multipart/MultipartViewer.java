package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.ContentViewer;

/**
 * Shows a multipart body as a tree table of its parts.
 */
public abstract class MultipartViewer extends ContentViewer {

  /**
   * Stays null unless a subclass assigns it.
   */
  protected JTreeTable treeTable;
}

package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.transaction.editors.EditorException;

/**
 * A tree table node whose value the user can edit.
 */
public interface EditableNode {

  /**
   * Throws EditorException when the value cannot be taken.
   */
  void setValue(Object value) throws EditorException;
}

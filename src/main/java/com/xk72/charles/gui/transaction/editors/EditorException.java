package com.xk72.charles.gui.transaction.editors;

/**
 * An edit that cannot be applied; the edited value stays as it was.
 */
public class EditorException extends Exception {

  /**
   * The message is shown to the user, as ProtobufTreeTableModel.setValueAt reports it.
   */
  public EditorException(final String message) {
    super(message);
  }
}

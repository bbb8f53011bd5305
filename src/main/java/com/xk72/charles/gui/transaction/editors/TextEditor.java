package com.xk72.charles.gui.transaction.editors;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * An editable text of a message body.
 */
public class TextEditor {

  private final JTextArea textComponent = new JTextArea();

  /**
   * Returns the same JTextArea on every call, typed as its JTextComponent supertype.
   */
  public JTextComponent getTextComponent() {
    return textComponent;
  }
}

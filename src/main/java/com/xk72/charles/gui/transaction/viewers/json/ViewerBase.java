/*
 * Text viewer that puts the body into the one TextEditor given at construction.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.editors.TextEditor;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerComponent;
import com.xk72.charles.model.Transaction;

/**
 * Shows the body as text in a TextEditor.
 */
public class ViewerBase extends BodyViewer {

  protected final TextEditor editor;

  public ViewerBase(final TextEditor editor) {
    this.editor = editor;
  }

  @Override
  protected ViewerComponent createViewer(final Transaction transaction, final String text) {
    // The same editor is reused for each load, so this replaces the earlier text.
    editor.getTextComponent().setText(text);
    return new ViewerComponent(editor.getTextComponent());
  }
}

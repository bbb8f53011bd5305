/*
 * Forwards every insert, remove and attribute change in a Swing document to the owning viewer's
 * markDirty, so that viewer's save knows the text was edited.
 */
package com.xk72.charles.gui.transaction.editors.json;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener implements DocumentListener {

  private JSONTextEditorViewer owner;

  DocumentChangeListener(final JSONTextEditorViewer owner) {
    this.owner = owner;
  }

  public final void insertUpdate(DocumentEvent e) {
    owner.markDirty();
  }

  public final void removeUpdate(DocumentEvent e) {
    owner.markDirty();
  }

  public final void changedUpdate(DocumentEvent e) {
    owner.markDirty();
  }

}

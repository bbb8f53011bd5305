/*
 * Marks the owning ProtobufBodyEditor dirty on any insert, removal or attribute change in the text
 * document. commitEdits uses that flag to decide whether to re-serialise the text.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class EditorDocumentListener implements DocumentListener {
  private ProtobufBodyEditor owner;

  EditorDocumentListener(final ProtobufBodyEditor owner) {
    this.owner = owner;
  }

  @Override
  public final void insertUpdate(final DocumentEvent documentEvent) {
    owner.dirty = true;
  }

  @Override
  public final void removeUpdate(final DocumentEvent documentEvent) {
    owner.dirty = true;
  }

  @Override
  public final void changedUpdate(final DocumentEvent documentEvent) {
    owner.dirty = true;
  }
}

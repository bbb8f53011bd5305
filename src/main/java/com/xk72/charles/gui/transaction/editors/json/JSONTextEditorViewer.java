/*
 * Edits a transaction body as plain text in a TextEditor and writes it back only if the text
 * changed. load records the transaction and index, attaches the change listener and clears the
 * dirty flag; save encodes the text and stores it, then detaches the listener.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.transaction.editors.TextEditor;
import com.xk72.charles.gui.transaction.viewers.json.ViewerBase;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerComponent;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import javax.swing.event.DocumentListener;

public final class JSONTextEditorViewer extends ViewerBase {

  private final DocumentListener documentListener = new DocumentChangeListener(this);
  private Transaction transaction;
  private int index;
  /**
   * Volatile, so a write made by the listener is visible to save; markDirty sets it and each load
   * clears it.
   */
  volatile boolean dirty = false;

  void markDirty() {
    this.dirty = true;
  }

  public JSONTextEditorViewer() {
    super(new TextEditor());
  }

  @Override
  public final ViewerComponent load(Transaction transaction, int index) {
    this.transaction = transaction;
    this.index = index;
    ViewerComponent viewer = super.load(transaction, index);
    editor.getTextComponent().getDocument().addDocumentListener(documentListener);
    // Reset on every load so that an edit made to an earlier transaction does not force a save of
    // this one.
    this.dirty = false;
    return viewer;
  }

  @Override
  public final boolean save() {
    if (!super.save()) {
      return false;
    }
    if (this.transaction != null && dirty) {
      String json = editor.getTextComponent().getText();
      byte[] data = null;
      // Empty text is saved as null content rather than as encoded bytes.
      if (json.length() > 0) {
        Fields headers = getHeaders(transaction, index);
        byte[] contentBytes = getContent(transaction, index);
        // The charset stays null for encode unless both the headers and the body are present.
        String charset = headers != null && contentBytes != null ? HttpMessageUtils.getCharset(headers, contentBytes) : null;
        data = HttpMessageUtils.encode(charset, json);
      }
      setContent(transaction, index, data);
    }
    editor.getTextComponent().getDocument().removeDocumentListener(documentListener);
    return true;
  }
}

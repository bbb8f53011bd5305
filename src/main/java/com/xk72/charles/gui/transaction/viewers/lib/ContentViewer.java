package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.transaction.viewers.json.BodyViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.JTextArea;

/**
 * Shows the body of the request (index 0) or the response (index 1) of a transaction in the
 * content that createContent makes, and gives subclasses the body to commit their edits to.
 */
public abstract class ContentViewer {

  /**
   * Set while the content shows an error instead of the body; clear() resets it.
   */
  private boolean failed;

  /**
   * Implementations call clear() first and errorContent on failure, so commitEdits reflects only
   * the latest attempt.
   */
  public abstract ViewerContent createContent(Transaction transaction, int index);

  public void clear() {
    failed = false;
  }

  /**
   * Subclasses write their edits back after this returns true.
   *
   * @return whether the content shows a body that can be committed
   */
  public boolean commitEdits() {
    return !failed;
  }

  /**
   * Until clear() runs again, commitEdits returns false, so edits are not written over a body that
   * failed to show.
   */
  protected ViewerContent errorContent(final String message) {
    failed = true;
    final JTextArea text = new JTextArea(message);
    text.setEditable(false);
    return new ViewerContent(text);
  }

  protected static Fields getHeaders(final Transaction transaction, final int index) {
    return BodyViewer.getHeaders(transaction, index);
  }

  /**
   * The decoded body; empty when there is none or it cannot be decoded.
   */
  protected static InputStream getBodyStream(final Transaction transaction, final int index) {
    final byte[] body = BodyViewer.getContent(transaction, index);
    // A missing body reads as zero bytes, so callers always get a stream and never null.
    return new ByteArrayInputStream(body != null ? body : new byte[0]);
  }

  protected static void setBody(final Transaction transaction, final int index, final byte[] body) {
    BodyViewer.setContent(transaction, index, body);
  }
}

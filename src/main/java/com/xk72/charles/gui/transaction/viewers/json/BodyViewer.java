package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.transaction.ExceptionFormatter;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerComponent;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;

import javax.swing.JTextArea;

/**
 * Shows the body of the request (index 0) or the response (index 1) of a transaction as the
 * subclass's createViewer makes of its text, and gives subclasses the body to save edits to.
 */
public abstract class BodyViewer {

  /**
   * False before the first load and while the view shows an error instead of the body.
   */
  private boolean saveable;

  public ViewerComponent load(final Transaction transaction, final int index) {
    // Set before createViewer, which may call createErrorViewer to clear it again.
    saveable = true;
    // Index 0 reads the request; any other index reads the response.
    final String text = index == 0 ? transaction.getDecodedRequestBodyAsString() : transaction.getDecodedResponseBodyAsString();
    // A missing body is passed on as empty text, so createViewer never gets null.
    return createViewer(transaction, text != null ? text : "");
  }

  protected abstract ViewerComponent createViewer(Transaction transaction, String text);

  protected ViewerComponent createErrorViewer(final Transaction transaction, final Exception e) {
    saveable = false;
    final JTextArea message = new JTextArea(ExceptionFormatter.format(e));
    message.setEditable(false);
    return new ViewerComponent(message);
  }

  /**
   * Subclasses write their edits back after this returns true.
   *
   * @return whether the view holds a body that can be saved
   */
  public boolean save() {
    return saveable;
  }

  public static Fields getHeaders(final Transaction transaction, final int index) {
    return index == 0 ? transaction.getRequestHeader() : transaction.getResponseHeader();
  }

  /**
   * The decoded body, or null when there is none or it cannot be decoded.
   */
  public static byte[] getContent(final Transaction transaction, final int index) {
    try {
      return index == 0 ? transaction.getDecodedRequestBody() : transaction.getDecodedResponseBody();
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Stores the body as it is, already decoded; null clears it.
   */
  public static void setContent(final Transaction transaction, final int index, final byte[] content) {
    // Index 0 is the request; any other index is the response, as in load.
    if (index == 0) {
      transaction.setRequestBody(content);
      transaction.setRequestBodyDecoded(true);
    } else {
      transaction.setResponseBody(content);
      transaction.setResponseBodyDecoded(true);
    }
  }
}

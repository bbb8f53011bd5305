package com.xk72.charles.gui;

import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.model.Transaction;

/**
 * Names the tree icon for a transaction by the kind of content its response holds.
 */
public final class TransactionIconKeys {
  /** Pairs of a text found in the MIME type and its key, the first match winning. */
  private static final String[][] KEYS = {
      { "html", "html" }, { "css", "css" }, { "javascript", "script" }, { "json", "json" },
      { "xml", "xml" }, { "image/", "image" }, { "text/", "text" } };

  /**
   * "text/html" gives "html" and "application/x-javascript" gives "script"; any other type gives
   * "binary", and a response without a Content-Type (or no response yet) gives null.
   */
  public static String getIconKey(final Transaction transaction) {
    // A transaction with no response header yet also gets null.
    final String mimeType = transaction.getResponseHeader() != null ? HttpMessageUtils.getMimeType(transaction.getResponseHeader()) : null;
    if (mimeType == null)
      return null;
    // Order matters: "application/xhtml+xml" meets "html" before "xml", and "image/svg+xml" meets
    // "xml" before "image/".
    for (String[] key : KEYS)
      if (mimeType.contains(key[0]))
        return key[1];
    return "binary";
  }
}

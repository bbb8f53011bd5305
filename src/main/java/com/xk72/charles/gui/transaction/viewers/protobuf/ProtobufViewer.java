package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.transaction.viewers.lib.ContentViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

/**
 * Reads a protobuf body into ProtobufFields and shows them as the subclass's
 * createMessageContent makes of them.
 */
public abstract class ProtobufViewer extends ContentViewer {

  public static boolean isProtobuf(final Fields headers) {
    final String mimeType = HttpMessageUtils.getMimeType(headers);
    // getMimeType lowercases and drops parameters, so "Application/X-Protobuf; delimited=true"
    // matches too.
    return "application/x-protobuf".equals(mimeType) || "application/protobuf".equals(mimeType);
  }

  @Override
  public ViewerContent createContent(final Transaction transaction, final int index) {
    // Resets the failed flag before each attempt, so an earlier error does not block commits.
    clear();
    try {
      return createMessageContent(new ProtobufFields(getHeaders(transaction, index), getBodyStream(transaction, index)), transaction);
    } catch (Exception e) {
      // Also a descriptor that cannot be loaded, a message type it lacks or a bad desc URL
      return errorContent("Failed to decode Protobuf body: " + e.getMessage());
    }
  }

  protected abstract ViewerContent createMessageContent(ProtobufFields messageDescriptorHolder, Transaction transaction);
}

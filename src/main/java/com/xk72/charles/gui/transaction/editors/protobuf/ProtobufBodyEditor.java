/*
 * Lets the user edit a protobuf body as text and, on commit, parses that text back into binary
 * messages. createContent records the transaction and index. createMessageContent keeps the
 * descriptor holder and clears the dirty flag once the text is in place. A document listener sets
 * dirty on any change, and commitEdits rebuilds the body only when dirty. Multiple messages are
 * split on SEPARATOR, parsed with TextFormat and written length-delimited; a single message is
 * written plainly.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTextViewer;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ProtobufBodyEditor extends ProtobufTextViewer {
  private Transaction transaction;
  private int transactionIndex;
  private ProtobufFields messageDescriptorHolder;
  /**
   * Volatile; written by the document listener and read in commitEdits.
   */
  volatile boolean dirty = false;

  public ProtobufBodyEditor() {
    super(new EditablePaneConfigurator());

    textView.getEditorPane().getDocument().addDocumentListener(new EditorDocumentListener(this));
  }

  private void markDirty() {
    this.dirty = true;
  }

  @Override
  public final ViewerContent createContent(final Transaction transaction, final int transactionIndex) {
    this.transaction = transaction;
    this.transactionIndex = transactionIndex;
    return super.createContent(transaction, transactionIndex);
  }

  @Override
  protected final ViewerContent createMessageContent(final ProtobufFields messageDescriptorHolder, final Transaction transaction) {
    this.messageDescriptorHolder = messageDescriptorHolder;
    final ViewerContent content = super.createMessageContent(messageDescriptorHolder, transaction);
    // Reset after the superclass has built the content, so document events fired while filling the
    // pane are not taken as user edits.
    this.dirty = false;
    return content;
  }

  @Override
  public final boolean commitEdits() {
    if (!super.commitEdits()) {
      return false;
    }

    if (this.transaction != null) {
      if (this.dirty) {
        //
        // The User modified the content of the text-editor pane so we must serialise its content to a Protobuf message and
        // record any changes in the associated transaction
        //

        try {
          final String text = textView.getEditorPane().getText();

          if (messageDescriptorHolder.hasMultipleMessages()) {
            //
            // Multiple messages are separated by a marker line in the text-editor, so each is parsed on its own
            // and written length-delimited
            //

            final ByteArrayOutputStream stream = new ByteArrayOutputStream();

            int startIdx = 0;
            // Each pass takes the text up to the next SEPARATOR, or the rest of the text, then
            // resumes 79 characters after where that marker begins. Empty text skips the loop and
            // writes an empty body.
            while (startIdx < text.length()) {
              String messageStr;
              int j = text.indexOf(SEPARATOR, startIdx);
              if (j < 0) {
                messageStr = text.substring(startIdx);
                startIdx = text.length();
              } else {
                messageStr = text.substring(startIdx, j);
                startIdx = j + 79;
              }

              final Message.Builder builder = DynamicMessage.newBuilder(messageDescriptorHolder.getDescriptor());
              // A parse error is a TextFormat.ParseException, which is an IOException. It reaches
              // the catch below, aborting the commit before setBody, so the body is unchanged.
              TextFormat.merge(messageStr, builder);
              // writeDelimitedTo prefixes each message with its varint length, so the concatenated
              // messages can be read back one by one.
              builder.build().writeDelimitedTo(stream);
            }

            setBody(transaction, transactionIndex, stream.toByteArray());
          } else {
            final Message.Builder builder = DynamicMessage.newBuilder(messageDescriptorHolder.getDescriptor());
            TextFormat.merge(text, builder);
            final Message message = builder.build();

            setBody(transaction, transactionIndex, message.toByteArray());
          }
        } catch (IOException e) {
          // Reported to the user, and false is returned so the commit fails; dirty stays set.
          CharlesContext.getInstance().error("Failed to parse and serialise Protobuf message: " + e.getMessage());
          e.printStackTrace();
          return false;
        }
      }
    }

    return true;
  }
}

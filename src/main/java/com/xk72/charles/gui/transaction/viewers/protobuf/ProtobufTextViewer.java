/*
 * Prints each message that ProtobufFields read with the shared text-format printer, joins the
 * results and shows the text in the editor pane passed to the constructor.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Message;
import com.xk72.charles.gui.transaction.viewers.EditorPaneConfigurator;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;

/**
 * Shows the messages as protobuf text, several of them separated by a marker line.
 */
public class ProtobufTextViewer extends ProtobufViewer {

  /**
   * Goes only between messages, never before the first or after the last, so a body with one
   * message shows no marker at all.
   */
  protected static final String SEPARATOR = ">--------------------------------next message--------------------------------<\n";

  protected final EditorPaneConfigurator textView;

  public ProtobufTextViewer(final EditorPaneConfigurator textView) {
    this.textView = textView;
  }

  @Override
  protected ViewerContent createMessageContent(final ProtobufFields messageDescriptorHolder, final Transaction transaction) {
    final StringBuilder text = new StringBuilder();
    for (int i = 0; i < messageDescriptorHolder.getMessages().size(); i++) {
      if (i > 0) {
        text.append(SEPARATOR);
      }
      text.append(ProtobufFields.PRINTER.printToString((Message) messageDescriptorHolder.getMessages().get(i)));
    }
    // The same editor pane is filled again on every call and wrapped in the ViewerContent that is
    // returned.
    textView.setText(text.toString());
    return new ViewerContent(textView.getEditorPane());
  }
}

/*
 * Makes the protobuf tree viewer editable and writes the edited messages back to the transaction.
 * createContent records the transaction and index, then delegates. createMessageContent builds a
 * ProtobufTreeTableModel over the descriptor holder and gives column 2 a ProtobufValueCellEditor.
 * commitEdits calls TableColumns.stopEditing and then serialises whatever the model holds: a list
 * of messages length-delimited one after another, or a single message plainly. The result replaces
 * the body.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Message;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeViewer;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public final class ProtobufTreeEditor extends ProtobufTreeViewer {

  /**
   * Kept so commitEdits can read the model back from it; set by createMessageContent.
   */
  private JTreeTable treeTable;
  private Transaction transaction;
  private int transactionIndex;

  @Override
  public final ViewerContent createContent(final Transaction transaction, final int transactionIndex) {
    this.transaction = transaction;
    this.transactionIndex = transactionIndex;

    return super.createContent(transaction, transactionIndex);
  }

  @Override
  protected final ViewerContent createMessageContent(final ProtobufFields messageDescriptorHolder, final Transaction transaction) {
    final ProtobufTreeTableModel treeModel = new ProtobufTreeTableModel(messageDescriptorHolder);
    treeTable = createTreeTable(treeModel, transaction);
    TableColumns.setupColumns(treeTable);
    // Only column 2 gets the type-aware editor; the other columns keep the defaults from
    // setupColumns.
    treeTable.getColumnModel().getColumn(2).setCellEditor(new ProtobufValueCellEditor());

    return new ViewerContent(treeTable);
  }

  @Override
  protected final TransactionViewerPopupMenu createPopupMenu(final Transaction transaction) {
    return new ProtocolBuffersEditorPopupMenu(transaction);
  }

  @Override
  public final boolean commitEdits() {
    if (!super.commitEdits()) {
      return false;
    }

    // Called before the model is read, so serialising sees the table after its editing has been
    // stopped.
    TableColumns.stopEditing(treeTable);

    if (this.transaction != null) {
      try {
        //
        // If there are multiple "top-level" messages in this data structure, they'll be serialised sequentially
        //
        final ProtobufTreeTableModel model = (ProtobufTreeTableModel) treeTable.getTreeTableModel();
        final Object rootObj = model.getMessages();

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // A list is written length-delimited so message boundaries survive. If the root is neither
        // a list nor a message, the stream stays empty and the body becomes empty.
        if (rootObj instanceof List) {
          final List<Message> list = (List<Message>) rootObj;
          for (final Message message : list) {
            message.writeDelimitedTo(stream);
          }
        } else if (rootObj instanceof Message) {
          ((Message) rootObj).writeTo(stream);
        }

        setBody(transaction, transactionIndex, stream.toByteArray());
      } catch (IOException e) {
        // Reported to the user; false makes the commit fail.
        CharlesContext.getInstance().error("Failed to serialize protocol buffers message: " + e.getMessage());
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }
}

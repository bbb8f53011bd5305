package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFieldNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageListNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseEvent;

/**
 * Popup menu for the protobuf tree editor. It adds the edits that the clicked node allows above
 * the base transaction viewer items.
 */
public class ProtocolBuffersEditorPopupMenu extends TransactionViewerPopupMenu {

  public ProtocolBuffersEditorPopupMenu(final Transaction transaction) {
    super(transaction);
  }

  @Override
  protected void prepare(final MouseEvent e) {
    final JTreeTable table = (JTreeTable) e.getSource();
    final int row = table.rowAtPoint(e.getPoint());
    if (row != -1) {
      final ProtobufNode node = (ProtobufNode) table.getValueAt(row, 0);
      final ProtobufNode parent = node.getParentNode();
      if (node instanceof ProtobufMessageListNode) {
        add(new ProtocolBuffersEditorPopupMenu$1(this, "Add Message", node));
      } else if (node instanceof ProtobufMessageNode) {
        final ProtobufMessageNode message = (ProtobufMessageNode) node;
        add(new ProtocolBuffersEditorPopupMenu$2(this, "Add Field", message));
        add(new ProtocolBuffersEditorPopupMenu$3(this, "Add Repeated Field", message));
        if (parent instanceof ProtobufMessageListNode) {
          add(new ProtocolBuffersEditorPopupMenu$4(this, "Duplicate Message", message));
        }
        add(new ProtocolBuffersEditorPopupMenu$5(this, "Clear Message", message));
        if (parent != null) {
          add(new ProtocolBuffersEditorPopupMenu$6(this, "Remove Message", message));
        }
      } else if (parent instanceof ProtobufFieldNode) {
        add(new ProtocolBuffersEditorPopupMenu$10(this, "Remove Value", (ProtobufFieldNode) node));
      } else {
        final ProtobufFieldNode field = (ProtobufFieldNode) node;
        final FieldDescriptor descriptor = field.getDescriptor();
        if (descriptor.isRepeated() || descriptor.getJavaType() == FieldDescriptor.JavaType.MESSAGE && !field.isSet()) {
          add(new ProtocolBuffersEditorPopupMenu$7(this, "Add Value", field));
        }
        add(new ProtocolBuffersEditorPopupMenu$8(this, "Clear Field", field));
        add(new ProtocolBuffersEditorPopupMenu$9(this, "Remove Field", field));
        add(new ProtocolBuffersEditorPopupMenu$11(this, "Clear Message", parent));
      }
      addSeparator();
    }
    super.prepare(e);
  }
}

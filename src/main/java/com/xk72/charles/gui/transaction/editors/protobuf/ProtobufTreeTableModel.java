/*
 * Adapts a tree of protobuf nodes to the tree table. Structure comes from each node's children
 * list, and the columns come from its type and value. The root is a message-list node when the
 * holder has several messages, or else a single message node over a builder of the first message.
 * getMessages() reads the edited result back from that root. Listeners are handed to the root node
 * rather than kept here.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Message;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.lib.EditableNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageListNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Tree table of protobuf nodes in the columns name, type and value; the values of fields are
 * editable.
 */
public final class ProtobufTreeTableModel implements TreeTableModel {

  private static final String[] COLUMNS = {"Name", "Type", "Value"};

  private final ProtobufNode root;

  public ProtobufTreeTableModel(final ProtobufFields messageDescriptorHolder) {
    if (messageDescriptorHolder.hasMultipleMessages()) {
      root = new ProtobufMessageListNode(messageDescriptorHolder.getDescriptor(), messageDescriptorHolder.getMessages());
    } else {
      // With one message only the first entry is used, and its builder lets edits change it.
      final Message message = (Message) messageDescriptorHolder.getMessages().get(0);
      root = new ProtobufMessageNode(null, message.toBuilder(), messageDescriptorHolder.getDescriptor().getName());
    }
  }

  /**
   * The edited messages: a List of them for several messages, else the one Message.
   */
  public final Object getMessages() {
    // The cast follows the constructor's choice: only the two root kinds exist.
    return root instanceof ProtobufMessageListNode ? ((ProtobufMessageListNode) root).getMessages() : ((ProtobufMessageNode) root).getMessage();
  }

  public final Object getRoot() {
    return root;
  }

  public final Object getChild(final Object parent, final int index) {
    return ((ProtobufNode) parent).getChildren().get(index);
  }

  public final int getChildCount(final Object parent) {
    return ((ProtobufNode) parent).getChildren().size();
  }

  public final int getIndexOfChild(final Object parent, final Object child) {
    return ((ProtobufNode) parent).getChildren().indexOf(child);
  }

  public final boolean isLeaf(final Object node) {
    // A node with an empty children list is a leaf, whatever its kind.
    return getChildCount(node) == 0;
  }

  /**
   * Edits arrive through setValueAt instead, so this has nothing to do.
   */
  public final void valueForPathChanged(final TreePath path, final Object newValue) {
  }

  public final void addTreeModelListener(final TreeModelListener listener) {
    root.addTreeModelListener(listener);
  }

  public final void removeTreeModelListener(final TreeModelListener listener) {
    root.removeTreeModelListener(listener);
  }

  public final int getColumnCount() {
    return COLUMNS.length;
  }

  public final String getColumnName(final int column) {
    return COLUMNS[column];
  }

  public final Class getColumnClass(final int column) {
    return Object.class;
  }

  /**
   * Column 0 gives the node itself, which the tree column draws, column 1 its type, and any other
   * column its value.
   */
  public final Object getValueAt(final Object node, final int column) {
    if (column == 0) {
      return node;
    }
    return column == 1 ? ((ProtobufNode) node).getType() : ((ProtobufNode) node).getValue();
  }

  /**
   * Only nodes with a value, which are fields, are editable.
   */
  public final boolean isCellEditable(final Object node, final int column) {
    // Uses the value column's own answer, so a node whose value is null cannot be edited.
    return column == 2 && getValueAt(node, 2) != null;
  }

  public final void setValueAt(final Object value, final Object node, final int column) {
    // On an EditorException the node keeps its old value and the error's message is reported
    // through the context.
    try {
      ((EditableNode) node).setValue(value);
    } catch (EditorException e) {
      CharlesContext.getInstance().error("Failed to set value: " + e.getMessage());
    }
  }
}

/*
 * Builds the context menu of the protobuf tree table on each popup. It looks up the node in the
 * clicked row and, depending on whether that is a message list, a message, a value under a field,
 * or a field, adds the edit actions that node allows. It then adds the base transaction viewer
 * items. Each action keeps the node it was made for and only calls that node's own edit method
 * when chosen.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFieldNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageListNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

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
    // A click outside every row gets only the base items.
    if (row != -1) {
      final ProtobufNode node = (ProtobufNode) table.getValueAt(row, 0);
      final ProtobufNode parent = node.getParentNode();
      // The kinds are tested in order: message list, message, value under a field, and last field,
      // so the final branch assumes the node is a field node.
      if (node instanceof ProtobufMessageListNode) {
        add(new AddMessageAction("Add Message", node));
      } else if (node instanceof ProtobufMessageNode) {
        final ProtobufMessageNode message = (ProtobufMessageNode) node;
        add(new AddFieldAction("Add Field", message));
        add(new AddRepeatedFieldAction("Add Repeated Field", message));
        // Only a message inside a message list can be copied next to itself.
        if (parent instanceof ProtobufMessageListNode) {
          add(new DuplicateMessageAction("Duplicate Message", message));
        }
        add(new ClearMessageAction("Clear Message", message));
        // The root message has no parent, so it can be cleared but not removed.
        if (parent != null) {
          add(new RemoveMessageAction("Remove Message", message));
        }
      } else if (parent instanceof ProtobufFieldNode) {
        add(new RemoveFieldAction("Remove Value", (ProtobufFieldNode) node));
      } else {
        final ProtobufFieldNode field = (ProtobufFieldNode) node;
        final FieldDescriptor descriptor = field.getDescriptor();
        // Repeated fields, and message fields not yet set, accept a new value; a set, single
        // message field gets no Add Value.
        if (descriptor.isRepeated() || descriptor.getJavaType() == FieldDescriptor.JavaType.MESSAGE && !field.isSet()) {
          add(new AddValueAction("Add Value", field));
        }
        add(new ClearFieldAction("Clear Field", field));
        add(new RemoveFieldAction("Remove Field", field));
        // Clears the message that holds the field, not just the field.
        add(new ClearParentMessageAction("Clear Message", parent));
      }
      // Separates these edits from the base items added next.
      addSeparator();
    }
    // Runs on every popup, whether or not a row was hit.
    super.prepare(e);
  }

  private static class AddMessageAction extends AbstractAction {
    final ProtobufNode node;

    AddMessageAction(final String name, final ProtobufNode node) {
      super(name);
      this.node = node;
    }

    /**
     * Made only for a message list node, so the cast holds.
     */
    public void actionPerformed(final ActionEvent event) {
      ((ProtobufMessageListNode) node).addMessage();
    }
  }

  private static class AddFieldAction extends AbstractAction {
    final ProtobufMessageNode message;

    AddFieldAction(final String name, final ProtobufMessageNode message) {
      super(name);
      this.message = message;
    }

    public void actionPerformed(final ActionEvent event) {
      message.addField();
    }
  }

  private static class AddRepeatedFieldAction extends AbstractAction {
    final ProtobufMessageNode message;

    AddRepeatedFieldAction(final String name, final ProtobufMessageNode message) {
      super(name);
      this.message = message;
    }

    public void actionPerformed(final ActionEvent event) {
      message.addRepeatedField();
    }
  }

  private static class DuplicateMessageAction extends AbstractAction {
    final ProtobufMessageNode message;

    DuplicateMessageAction(final String name, final ProtobufMessageNode message) {
      super(name);
      this.message = message;
    }

    /**
     * Made only when the parent is a message list, as checked when the menu was built, so this
     * cast holds.
     */
    public void actionPerformed(final ActionEvent event) {
      ((ProtobufMessageListNode) message.getParentNode()).duplicateMessage(message);
    }
  }

  private static class ClearMessageAction extends AbstractAction {
    final ProtobufMessageNode message;

    ClearMessageAction(final String name, final ProtobufMessageNode message) {
      super(name);
      this.message = message;
    }

    public void actionPerformed(final ActionEvent event) {
      message.clear();
    }
  }

  private static class RemoveMessageAction extends AbstractAction {
    final ProtobufMessageNode message;

    RemoveMessageAction(final String name, final ProtobufMessageNode message) {
      super(name);
      this.message = message;
    }

    public void actionPerformed(final ActionEvent event) {
      message.remove();
    }
  }

  private static class AddValueAction extends AbstractAction {
    final ProtobufFieldNode field;

    AddValueAction(final String name, final ProtobufFieldNode field) {
      super(name);
      this.field = field;
    }

    public void actionPerformed(final ActionEvent event) {
      field.addValue();
    }
  }

  private static class ClearFieldAction extends AbstractAction {
    final ProtobufFieldNode field;

    ClearFieldAction(final String name, final ProtobufFieldNode field) {
      super(name);
      this.field = field;
    }

    public void actionPerformed(final ActionEvent event) {
      field.clear();
    }
  }

  private static class RemoveFieldAction extends AbstractAction {
    final ProtobufFieldNode field;

    RemoveFieldAction(final String name, final ProtobufFieldNode field) {
      super(name);
      this.field = field;
    }

    public void actionPerformed(final ActionEvent event) {
      field.remove();
    }
  }

  private static class ClearParentMessageAction extends AbstractAction {
    final ProtobufNode parent;

    ClearParentMessageAction(final String name, final ProtobufNode parent) {
      super(name);
      this.parent = parent;
    }

    /**
     * The field branch passes the field's parent here, which the cast takes to be a message node.
     */
    public void actionPerformed(final ActionEvent event) {
      ((ProtobufMessageNode) parent).clear();
    }
  }
}

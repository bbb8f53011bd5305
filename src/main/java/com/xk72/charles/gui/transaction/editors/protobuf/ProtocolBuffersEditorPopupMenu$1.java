package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageListNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that appends a message to a message list node; the node must be a
 * ProtobufMessageListNode or the cast fails.
 */
class ProtocolBuffersEditorPopupMenu$1 extends AbstractAction {
  final ProtobufNode node;
  final ProtocolBuffersEditorPopupMenu menu;

  ProtocolBuffersEditorPopupMenu$1(final ProtocolBuffersEditorPopupMenu menu, final String s, final ProtobufNode node) {
    super(s);
    this.menu = menu;
    this.node = node;
  }

  public void actionPerformed(final ActionEvent event) {
    ((ProtobufMessageListNode) node).addMessage();
  }
}

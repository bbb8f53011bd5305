package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageListNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that duplicates a message inside its list; the parent must be a
 * ProtobufMessageListNode or the cast fails.
 */
class ProtocolBuffersEditorPopupMenu$4 extends AbstractAction {
  final ProtobufMessageNode message;
  final ProtocolBuffersEditorPopupMenu menu;

  ProtocolBuffersEditorPopupMenu$4(final ProtocolBuffersEditorPopupMenu menu, final String s, final ProtobufMessageNode message) {
    super(s);
    this.menu = menu;
    this.message = message;
  }

  public void actionPerformed(final ActionEvent event) {
    ((ProtobufMessageListNode) message.getParentNode()).duplicateMessage(message);
  }
}

package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that adds a field to the chosen message.
 */
class ProtocolBuffersEditorPopupMenu$2 extends AbstractAction {
  final ProtobufMessageNode message;
  final ProtocolBuffersEditorPopupMenu menu;

  ProtocolBuffersEditorPopupMenu$2(final ProtocolBuffersEditorPopupMenu menu, final String s, final ProtobufMessageNode message) {
    super(s);
    this.menu = menu;
    this.message = message;
  }

  public void actionPerformed(final ActionEvent event) {
    message.addField();
  }
}

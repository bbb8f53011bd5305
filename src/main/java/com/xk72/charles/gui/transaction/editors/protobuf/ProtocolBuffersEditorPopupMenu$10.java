package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFieldNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that removes the chosen field node.
 */
class ProtocolBuffersEditorPopupMenu$10 extends AbstractAction {
  final ProtobufFieldNode field;
  final ProtocolBuffersEditorPopupMenu menu;

  ProtocolBuffersEditorPopupMenu$10(final ProtocolBuffersEditorPopupMenu menu, final String s, final ProtobufFieldNode field) {
    super(s);
    this.menu = menu;
    this.field = field;
  }

  public void actionPerformed(final ActionEvent event) {
    field.remove();
  }
}

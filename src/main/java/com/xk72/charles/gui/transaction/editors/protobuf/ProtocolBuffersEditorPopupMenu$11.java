package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Menu action that clears the parent node; the parent must be a ProtobufMessageNode or the cast
 * fails.
 */
class ProtocolBuffersEditorPopupMenu$11 extends AbstractAction {
  final ProtobufNode parent;
  final ProtocolBuffersEditorPopupMenu menu;

  ProtocolBuffersEditorPopupMenu$11(final ProtocolBuffersEditorPopupMenu menu, final String s, final ProtobufNode parent) {
    super(s);
    this.menu = menu;
    this.parent = parent;
  }

  public void actionPerformed(final ActionEvent event) {
    ((ProtobufMessageNode) parent).clear();
  }
}

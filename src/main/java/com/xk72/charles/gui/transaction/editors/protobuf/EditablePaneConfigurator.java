/*
 * Configures the protobuf text view's editor pane to be editable and does nothing when asked to
 * update it.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.transaction.viewers.EditorPaneConfigurator;

import javax.swing.JEditorPane;

final class EditablePaneConfigurator extends EditorPaneConfigurator {

  @Override
  protected final void configurePane(final JEditorPane pane) {
    pane.setEditable(true);
  }

  @Override
  protected final void updatePane(final JEditorPane pane) {
  }
}

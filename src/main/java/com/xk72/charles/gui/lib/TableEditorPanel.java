package com.xk72.charles.gui.lib;

import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * A TableHelper whose rows may be edited in a form panel instead of in the table.
 */
public class TableEditorPanel extends TableHelper {

  public TableEditorPanel(final AbstractRowsTableModel model) {
    super(model);
  }

  /**
   * The handler listens to the mouse on the table, e.g. to edit a row on a double click.
   */
  public TableEditorPanel(final AbstractRowsTableModel model, final MouseListener handler) {
    super(model);
    // Added to the table, not the panel, so clicks on rows reach it.
    getTable().addMouseListener(handler);
  }

  public JComponent getComponent() {
    return getPanel();
  }

  /**
   * Add and Edit show the row in this form, in a dialog; rows are then not edited in the table.
   */
  public void setEditor(final AbstractSettingsFormPanel editor) {
    this.editor = editor;
  }

  public void setAutoResizeMode(final int mode) {
    // mode is one of JTable's AUTO_RESIZE constants.
    getTable().setAutoResizeMode(mode);
  }

  public void setPreferredHeight(final int height) {
    // Only the height changes; the width stays as the table prefers.
    getTable().setPreferredScrollableViewportSize(new Dimension(getTable().getPreferredScrollableViewportSize().width, height));
  }
}

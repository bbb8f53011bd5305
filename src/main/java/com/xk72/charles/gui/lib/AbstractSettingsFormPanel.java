package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * A form for one value, such as a table row, edited in its own dialog over the parent's window.
 */
public abstract class AbstractSettingsFormPanel extends SettingsPanel {
  private final Component parent;

  public AbstractSettingsFormPanel(final String title, final Component parent) {
    super(title);
    this.parent = parent;
  }

  public abstract void setValue(Object value);

  /**
   * True when the dialog was confirmed, so save() has written the form into the value.
   */
  public boolean edit(final Object value) {
    // Filled in before the dialog opens, so the form starts from the value.
    setValue(value);
    final SettingsDialog dialog = new SettingsDialog(SwingUtilities.getWindowAncestor(parent), this);
    // The dialog only edits the value; saving the configuration is left to the caller.
    dialog.setSaveConfig(false);
    return dialog.showAndWait() == SettingsDialog.OK;
  }
}

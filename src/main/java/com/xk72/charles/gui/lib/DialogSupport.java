package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public final class DialogSupport {

  /**
   * Escape closes the dialog as its close box does, so its default close operation applies.
   */
  public static void install(final JDialog dialog) {
    // WHEN_IN_FOCUSED_WINDOW, so Escape works whichever field has focus.
    dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "close");
    dialog.getRootPane().getActionMap().put("close", new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        // A closing event rather than dispose, so window listeners and the close operation still
        // run.
        dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
      }
    });
  }
}

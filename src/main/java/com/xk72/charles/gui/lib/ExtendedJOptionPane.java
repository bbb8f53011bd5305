package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Option dialogs that wrap a long text message into lines instead of one line as wide as the
 * text.
 */
public class ExtendedJOptionPane extends JOptionPane {

  public static void showMessage(final Component parent, final Object message, final String title, final int messageType) {
    // A string gets wrapped; any other message is shown as given.
    showMessageDialog(parent, wrap(message), title, messageType);
  }

  /**
   * The index of the chosen option, or CLOSED_OPTION.
   */
  public static int showOptions(final Component parent, final Object message, final String title, final int optionType, final int messageType, final Icon icon, final Object[] options, final Object initialValue) {
    return showOptionDialog(parent, wrap(message), title, optionType, messageType, icon, options, initialValue);
  }

  private static Object wrap(final Object message) {
    // Only strings are wrapped; components and other objects are passed through unchanged.
    return message instanceof String ? FormUtils.createMessageArea((String) message) : message;
  }
}

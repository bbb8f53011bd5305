/*
 * Abstract "Clear Session" action that asks for confirmation when the user interface configuration
 * enables the prompt and otherwise clears at once; subclasses supply clear and the title shown in
 * the prompt.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.MainWindow;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class ClearSessionAction extends AbstractAction {

  public ClearSessionAction() {
    super("Clear Session");
  }

  public void actionPerformed(final ActionEvent e) {
    if (CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isPromptToClearSession()) {
      final Object[] options = { "Clear", "Cancel" };
      // Only the first option, "Clear", returns 0; choosing Cancel or closing the dialog leaves
      // the session untouched.
      if (ExtendedJOptionPane.showOptions(MainWindow.getFrame(), "Are you sure that you want to CLEAR all of the transactions from \"" + this.getTitle() + "\"?", "Clear Session", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) == 0)
        clear();
    }
    else
      clear();
  }

  protected abstract void clear();

  protected abstract String getTitle();
}

package com.xk72.charles.gui.lib;

import javax.swing.AbstractAction;

/**
 * An action with a name and a tool tip description.
 */
public abstract class CharlesAction extends AbstractAction {

  public CharlesAction(final String name, final String description) {
    super(name);
    // Swing buttons and menus show SHORT_DESCRIPTION as the tool tip.
    putValue(SHORT_DESCRIPTION, description);
  }
}

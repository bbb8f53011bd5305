/*
 * Swing menu action labelled "Clear" that calls remove on each model node it was built with; the
 * single-node constructor wraps its node in a one-element array so both paths share the same loop.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ClearAction extends AbstractAction {
  private final ModelNode[] nodes;

  public ClearAction(final ModelNode[] nodes) {
    super("Clear", IconLoader.load("Clear", "menu"));
    this.nodes = nodes;
  }

  public ClearAction(final ModelNode node) {
    this(new ModelNode[] { node });
  }

  public void actionPerformed(final ActionEvent e) {
    for (ModelNode node : nodes)
      node.remove();
  }

}

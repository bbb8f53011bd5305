/*
 * Swing menu action "Clear Others" that, for every given node, removes each child of that node's
 * parent unless the child is one of the given nodes or an ancestor of one, so the selection and
 * the path leading to it survive.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;

public class ClearOthersAction extends AbstractAction {
  private final ModelNode[] nodes;

  public ClearOthersAction(final ModelNode[] nodes) {
    super("Clear Others", IconLoader.load("ClearOthers", "menu"));
    this.nodes = nodes;
  }

  public ClearOthersAction(final ModelNode node) {
    this(new ModelNode[] { node });
  }

  public void actionPerformed(final ActionEvent e) {
    for (int i = 0; i < nodes.length; i++) {
      // clear all others under the parent of the selected node
      ArrayList children = new ArrayList(nodes[i].getParent().getChildren());
      // Iteration runs over a copy of the parent's children, so removals made inside the loop do
      // not change the list being walked.
      for (Iterator it = children.iterator(); it.hasNext(); ) {
        ModelNode child = (ModelNode)it.next();
        // Example: with A selected under P, while clearing P's children A is kept because the walk
        // from A starts at A itself; its siblings are removed.
        boolean found = false;
        // keep the child if it is a selected node or one of their ancestors
        for (int j = 0; j < nodes.length && !found; j++)
          for (ModelNode ancestor = nodes[j]; ancestor != null; ancestor = ancestor.getParent())
            if (ancestor == child) {
              found = true;
              break;
            }
        if (!found)
          child.remove();
      }
    }
  }

}

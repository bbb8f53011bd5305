/*
 * Swing menu action "Sort By Name" that asks the session structure tree builder to sort the given
 * node with a name comparator; node and builder are fixed at construction and a fresh comparator
 * is made on each run.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.lib.IconLoader;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.NodeNameComparator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SortByNameAction extends AbstractAction {
  private final SessionStructureTreeBuilder builder;
  private final ModelNode node;

  public SortByNameAction(final ModelNode node, final SessionStructureTreeBuilder builder) {
    super("Sort By Name", IconLoader.load("Sort", "menu"));
    this.node = node;
    this.builder = builder;
  }

  public void actionPerformed(final ActionEvent e) {
    this.builder.sort(this.node, new NodeNameComparator());
  }

}

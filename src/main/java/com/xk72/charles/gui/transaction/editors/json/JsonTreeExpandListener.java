/*
 * Reacts only to node insertions in a tree model: each insertion's event path (the parent of the
 * inserted nodes) is queued on the event dispatch thread as an ExpandPathTask, which expands that
 * path in the owner's tree table. Structure, removal and change events are ignored.
 */
package com.xk72.charles.gui.transaction.editors.json;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class JsonTreeExpandListener implements TreeModelListener {
  /**
   * Package-visible so ExpandPathTask can reach the owner's treeTable.
   */
  final JSONTreeEditorViewer owner;

  JsonTreeExpandListener(final JSONTreeEditorViewer owner) {
    this.owner = owner;
  }

  @Override
  public final void treeStructureChanged(final TreeModelEvent event) {
  }

  @Override
  public final void treeNodesRemoved(final TreeModelEvent event) {
  }

  @Override
  public final void treeNodesInserted(final TreeModelEvent event) {
    //
    // Expand the inserted path later on the event dispatch thread
    //
    final TreePath path = new TreePath(event.getPath());
    // Runs after the current event handling finishes, not while the model is still notifying its
    // listeners.
    SwingUtilities.invokeLater(new ExpandPathTask(this, path));
  }

  @Override
  public final void treeNodesChanged(final TreeModelEvent event) {
  }
}

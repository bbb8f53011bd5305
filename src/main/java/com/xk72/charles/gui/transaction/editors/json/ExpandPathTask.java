/*
 * Expands one tree path in the owning JSON editor's tree table when run, so it can be queued as a
 * deferred Swing task.
 */
package com.xk72.charles.gui.transaction.editors.json;

import javax.swing.tree.TreePath;

final class ExpandPathTask implements Runnable {
  private TreePath path;
  private JsonTreeExpandListener listener;

  ExpandPathTask(final JsonTreeExpandListener listener, final TreePath path) {
    this.listener = listener;
    this.path = path;
  }

  public final void run() {
    listener.owner.treeTable.getTree().expandPath(path);
  }
}

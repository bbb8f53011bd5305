package com.xk72.charles.model;

/**
 * The root of a recorded session: host nodes, then path nodes, then the transactions.
 */
public class Session extends ModelNode {

  /**
   * Files the transaction under its host and the folders of its path, making any that are missing.
   */
  public final void addTransaction(final Transaction transaction) {
    // The flag only decides the class of a node that has to be created.
    ModelNode node = child(this, transaction.getHostKey(), true);
    final String path = transaction.getPath();
    if (path != null) {
      // The -1 limit keeps the trailing segment. "/a/b/c.html" gives folders a and b; "/a/b/"
      // gives a and b, with "" as the file. Empty segments from "//" are skipped.
      final String[] segments = path.split("/", -1);
      // the last segment is the file itself
      for (int i = 0; i < segments.length - 1; i++)
        if (segments[i].length() > 0)
          node = child(node, segments[i], false);
    }
    node.add(transaction);
  }

  private static ModelNode child(final ModelNode parent, final String name, final boolean host) {
    // Lookup and creation happen under one lock, so two threads cannot create the same folder. The
    // add events fire while that lock is held.
    synchronized (parent) {
      final Object[] children = parent.getChildren().toArray();
      // A HostNode is also a PathNode, so host names match here. Transactions are never matched.
      for (int i = 0; i < children.length; i++)
        if (children[i] instanceof PathNode && children[i].toString().equals(name))
          return (ModelNode) children[i];
      final ModelNode node = host ? new HostNode(name) : new PathNode(name);
      parent.add(node);
      return node;
    }
  }

  /**
   * Removes every host, and so every transaction, from the session.
   */
  public final void clear() {
    final Object[] children;
    synchronized (this) {
      children = getChildren().toArray();
    }
    // Each host fires its own removal event.
    for (int i = 0; i < children.length; i++)
      ((ModelNode) children[i]).remove();
  }

  @Override
  public String toString() {
    return "Session";
  }
}

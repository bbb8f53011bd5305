package com.xk72.charles.model;

/**
 * Visits a node and then all of its descendants, depth first.
 */
public abstract class ModelVisitor {

  public final void traverse(final ModelNode node) {
    visit(node);
    final Object[] children;
    // Children are copied under the lock. A child added during the traversal may be missed.
    synchronized (node) {
      children = node.getChildren().toArray();
    }
    for (int i = 0; i < children.length; i++)
      traverse((ModelNode) children[i]);
  }

  protected abstract void visit(ModelNode node);
}

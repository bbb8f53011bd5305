package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Shows a changed node again, on the Swing event thread, when the cache holds it.
 */
final class NodeChangeTask implements Runnable {
  private final SessionNodeCache cache;
  private final ModelNode node;

  NodeChangeTask(final SessionNodeCache cache, final ModelNode node) {
    this.cache = cache;
    this.node = node;
  }

  public void run() {
    final Object value = cache.getValue(node);
    // A null value means the cache does not hold the node, so nothing is redrawn for it.
    if (value != null)
      cache.onItemAdded(node, value);
  }
}

package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Drops a node removed from the session from the cache, on the Swing event thread.
 */
final class NodeRemoveTask implements Runnable {
  private final SessionNodeCache cache;
  private final ModelNode node;

  /**
   * Only stores the node; the removal happens when run is called, not at construction.
   */
  NodeRemoveTask(final SessionNodeCache cache, final ModelNode node) {
    this.cache = cache;
    this.node = node;
  }

  public void run() {
    cache.removeNode(node);
  }
}

package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Takes a node added to the session into the cache, on the Swing event thread.
 */
final class NodeAddTask implements Runnable {
  private final SessionNodeCache cache;
  private final ModelNode node;

  NodeAddTask(final SessionNodeCache cache, final ModelNode node) {
    this.cache = cache;
    this.node = node;
  }

  public void run() {
    // addNode runs first, so getValue is asked only once the node is in the cache.
    cache.addNode(node);
    cache.onItemAdded(node, cache.getValue(node));
  }
}

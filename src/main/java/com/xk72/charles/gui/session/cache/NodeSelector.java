package com.xk72.charles.gui.session.cache;

import com.xk72.charles.model.ModelNode;

/**
 * Told of each node a cache has just taken in, to bring it into view.
 */
public interface NodeSelector {

  /**
   * Receives each node a cache has just taken in, one call per node.
   */
  void select(ModelNode node);
}

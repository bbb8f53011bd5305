/*
 * Told when a node at or below the listened node is added, removed or changed.
 */
package com.xk72.charles.model;

import java.util.EventListener;

public interface ModelDescendantListener extends EventListener {

  void nodeAdded(ModelEvent evt);

  void nodeRemoved(ModelEvent evt);

  void nodeChanged(ModelEvent evt);
}

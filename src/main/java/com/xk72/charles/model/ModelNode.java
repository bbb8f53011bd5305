package com.xk72.charles.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of a session tree. Adding, removing and changing a node fires a ModelEvent to the
 * listeners of its parent and of every ancestor above it.
 */
public abstract class ModelNode implements Serializable {
  private ModelNode parent;
  private final List children = new ArrayList();
  /**
   * Null until the first listener is added. Transient, so a deserialized node has no listeners.
   */
  private transient List listeners;

  public final ModelNode getParent() {
    return parent;
  }

  /**
   * The live list; lock this node while walking it.
   */
  public final List getChildren() {
    return children;
  }

  public final void add(final ModelNode child) {
    // Only the list change is locked. The event fires after the lock is released.
    synchronized (this) {
      child.parent = this;
      children.add(child);
    }
    fire(0, new ModelEvent(this, child));
  }

  /**
   * Takes this node out of its parent. The removal is fired for this node and then for each of
   * its descendants.
   */
  public final void remove() {
    // A node without a parent is left as it is, and no event fires.
    final ModelNode oldParent = parent;
    if (oldParent == null)
      return;
    synchronized (oldParent) {
      oldParent.children.remove(this);
    }
    // The source of every removal event is the old parent, so only the old parent and its
    // ancestors hear about the node and its descendants. The removed subtree's own listeners are
    // not notified.
    oldParent.fireRemoved(this);
    // Cleared after firing, so during nodeRemoved the removed node still reports its old parent.
    parent = null;
  }

  private void fireRemoved(final ModelNode node) {
    fire(1, new ModelEvent(this, node));
    final Object[] descendants;
    synchronized (node) {
      // Children are copied under the lock and events fire without it.
      descendants = node.children.toArray();
    }
    for (int i = 0; i < descendants.length; i++)
      fireRemoved((ModelNode) descendants[i]);
  }

  public final void fireNodeChanged() {
    fire(2, new ModelEvent(this, this));
  }

  public final synchronized void addModelDescendantListener(final ModelDescendantListener listener) {
    // CopyOnWriteArrayList lets fire walk the listeners without a lock while others are being
    // added.
    if (listeners == null)
      listeners = new CopyOnWriteArrayList();
    listeners.add(listener);
  }

  private void fire(final int kind, final ModelEvent evt) {
    // This node's listeners are called first, then each ancestor's in turn up to the root. A kind
    // of 0 means added, 1 removed, 2 changed.
    for (ModelNode node = this; node != null; node = node.parent) {
      final List nodeListeners = node.listeners;
      if (nodeListeners == null)
        continue;
      for (int i = 0; i < nodeListeners.size(); i++) {
        final ModelDescendantListener listener = (ModelDescendantListener) nodeListeners.get(i);
        if (kind == 0)
          listener.nodeAdded(evt);
        else if (kind == 1)
          listener.nodeRemoved(evt);
        else
          listener.nodeChanged(evt);
      }
    }
  }
}

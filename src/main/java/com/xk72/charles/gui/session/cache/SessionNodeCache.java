/*
 * Keeps a sorted, optionally filtered and size-capped list of a session's items, with a per-node
 * value built by subclasses. The constructor registers for model events and fills the list by
 * walking the session tree; later add, remove and change events are handed to Swing's event
 * thread. addNode and removeAt keep the sorted list and the weakly keyed value map in step,
 * calling subclass hooks as values are created and dropped. Changing the filter or maximum size
 * trims the list and rescans the session to fill gaps.
 */
package com.xk72.charles.gui.session.cache;

import com.xk72.charles.lib.SortedArrayList;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.NodeFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionItem;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

public abstract class SessionNodeCache implements ModelDescendantListener {
  /**
   * Kept in NodeComparator order; an index here is the index passed to createValue and
   * onItemRemoved.
   */
  protected SortedArrayList nodes;
  /**
   * Maps each listed node to its subclass value; a key here means the node is already listed,
   * which is how addNode drops duplicates.
   */
  final Map entries = new WeakHashMap();
  private final NodeSelector selector;
  private final Session session;
  /**
   * True only while addNode runs, so callers can tell cache-driven changes apart from others.
   */
  private boolean updating;
  /**
   * Zero or below means no cap; addNode trims only when this is positive.
   */
  private int maxSize;
  private NodeFilter filter;

  public SessionNodeCache(Session session, NodeSelector selector) {
    this.session = session;
    this.selector = selector;
    this.nodes = new SortedArrayList(new NodeComparator());

    // The listener is registered before the initial walk, so items added meanwhile arrive as
    // events; addNode ignores any already cached.
    session.addModelDescendantListener(this);

    this.initialize();

    addDescendants(session);
  }

  protected abstract void initialize();

  public final Session getSession() {
    return this.session;
  }

  /**
   * A SessionItem is added without looking at its children; other nodes are locked while their
   * children are walked recursively.
   */
  private void addDescendants(final ModelNode node) {
    if (node instanceof SessionItem)
      addNode(node);
    else {
      synchronized(node) {
        final List children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
          final ModelNode child = (ModelNode) children.get(i);
          addDescendants(child);
        }
      }
    }
  }

  private static boolean isCacheable(final ModelNode node) {
    return node instanceof SessionItem;
  }

  synchronized void addNode(final ModelNode node) {
    if (entries.containsKey(node))
      return;
    // A node rejected by the filter is neither listed nor given a value; setFilter rescans the
    // session later to pick it up.
    if (this.filter != null && !this.filter.accept(node))
      return;
    updating = true;
    // The value is created after insertion so createValue sees the node's final sorted index.
    final int insertIndex = this.nodes.addSorted(node);
    final Object value = createValue(node, insertIndex);
    entries.put(node, value);
    // adjust to maximum size, removing from the front if necessary
    if (maxSize > 0)
      while (nodes.size() > maxSize)
        removeAt(0);
    // Example: with a cap of 3 and 3 nodes listed, adding a fourth gives size 4, so removeAt(0)
    // drops the first node in sort order and calls onItemRemoved(0, its value).
    if (selector != null)
      selector.select(node);
    updating = false;
  }

  public final boolean isUpdating() {
    return this.updating;
  }

  protected final synchronized Object getValue(final Object key) {
    return entries.get(key);
  }

  protected abstract Object createValue(final ModelNode node, final int insertIndex);

  final synchronized void removeNode(final ModelNode node) {
    // removeSorted yields -1 for a node not in the list, e.g. one the filter rejected, and then
    // nothing else happens.
    final int index = this.nodes.removeSorted(node);
    if (index == -1)
      return; 
    final Object value = entries.remove(node); 
    if (value != null) 
      onItemRemoved(index, value);
  }

  public final int indexOf(final Object item) {
    return this.nodes.indexOf(item);
  }

  public final int size() {
    return this.nodes.size();
  }

  protected abstract void onItemRemoved(final int index, final Object item);

  private synchronized void removeAt(final int index) {
    final ModelNode node = (ModelNode) nodes.remove(index);
    if (node == null)
      return; 
    final Object value = entries.remove(node); 
    if (value != null) 
      onItemRemoved(index, value);
  }

  private synchronized ModelNode getNode(final int index) {
    return (ModelNode) this.nodes.get(index);
  }

  public final void nodeAdded(final ModelEvent evt) {
    final ModelNode node = evt.getSubject();
    // Only SessionItems are cached; the list work is deferred to the Swing event thread through
    // invokeLater.
    if (isCacheable(node))
      SwingUtilities.invokeLater(new NodeAddTask(this, node));
  }

  public final void nodeRemoved(final ModelEvent evt) {
    final ModelNode node = evt.getSubject();
    if (isCacheable(node))
      SwingUtilities.invokeLater(new NodeRemoveTask(this, node));
  }

  public final void nodeChanged(final ModelEvent evt) {
    // Unlike the add and remove handlers, the changed node is taken from the event source rather
    // than its subject.
    final ModelNode node = (ModelNode) evt.getSource();
    if (isCacheable(node))
      SwingUtilities.invokeLater(new NodeChangeTask(this, node));
  }

  protected abstract void onItemAdded(final ModelNode node, final Object data);

  public final synchronized void setFilter(final NodeFilter filter) {
    // Nodes rejected only by a previous filter must be rescanned in; with no previous filter
    // nothing was excluded, so no rescan is needed.
    boolean addMissingValues = this.filter != null;
    this.filter = filter;
    if (filter != null) {
      // remove any values not currently be included
      for (int i = 0; i < nodes.size(); i++) {
        ModelNode node = getNode(i);
        if (!filter.accept(node)) {
          removeAt(i);
          // Stepping back keeps the node that shifted into index i from being skipped, e.g.
          // removing index 2 moves index 3 down to 2, which is checked next.
          i--;
        }
      }
    }
    if (addMissingValues)
      addDescendants(this.session);
  }

  private NodeFilter getFilter() {
    return filter;
  }

  private int getMaxSize() {
    return this.maxSize;
  }

  public final synchronized void setMaxSize(final int maxSize) {
    this.maxSize = maxSize;
    // A rescan re-offers every session item; addNode skips those already cached and trims again
    // after each addition, so the list ends at no more than maxSize.
    if (maxSize > 0) {
      // trim to size
      while (nodes.size() > maxSize)
        removeAt(0);
      // build or rebuild if undersize
      if (nodes.size() < maxSize)
        addDescendants(this.session);
    }
  }
}

package com.xk72.charles.gui.transaction.viewers.protobuf;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A node of the protobuf tree: a list of messages, a message, or a field or one value of a
 * repeated field. Nodes edit the builders they stand for and tell the listeners of the tree.
 */
public abstract class ProtobufNode {

  private final ProtobufNode parent;
  private final String name;
  /**
   * Shared by the whole tree.
   */
  private final List listeners;
  private List children;

  protected ProtobufNode(final ProtobufNode parent, final String name) {
    this.parent = parent;
    this.name = name;
    // Children share the parent's list, so a listener added at the root hears every node.
    this.listeners = parent != null ? parent.listeners : new ArrayList();
  }

  public ProtobufNode getParentNode() {
    return parent;
  }

  public List getChildren() {
    if (children == null) {
      // Made once and kept until changed() drops them.
      children = new ArrayList();
      addChildren(children);
    }
    return children;
  }

  protected abstract void addChildren(List children);

  protected abstract void removeChild(int index);

  public abstract String getType();

  /**
   * The value column, null where a node has none.
   */
  public Object getValue() {
    return null;
  }

  public void remove() {
    // Not for the root, which has no parent. The parent edits its builder and then tells the
    // listeners.
    parent.removeChild(parent.getChildren().indexOf(this));
    parent.changed();
  }

  public void addTreeModelListener(final TreeModelListener listener) {
    listeners.add(listener);
  }

  public void removeTreeModelListener(final TreeModelListener listener) {
    listeners.remove(listener);
  }

  /**
   * The children are made again and the listeners hear that the structure below changed.
   */
  protected void changed() {
    // Dropped so the next getChildren reflects the edited builder.
    children = null;
    final List path = new ArrayList();
    // The path runs from the root down to this node.
    for (ProtobufNode node = this; node != null; node = node.parent) {
      path.add(0, node);
    }
    final TreeModelEvent event = new TreeModelEvent(this, path.toArray());
    for (int i = 0; i < listeners.size(); i++) {
      ((TreeModelListener) listeners.get(i)).treeStructureChanged(event);
    }
  }

  public String toString() {
    return name;
  }
}

/*
 * Adapts a tree of JSONNode objects to a tree table. The constructor wraps the given JSON in
 * nodes, and the structure methods read each node's children list. Nodes call fireNodesInserted
 * and fireNodesRemoved after changing their JSON, so that listeners update. Table edits pass
 * through isCellEditable and setValueAt to the subclass's isEditable and applyEdit.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.treetable.ObjectCellType;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.json.JSONObject;

/**
 * Tree table of JSON nodes in the columns key, type and value. Subclasses decide which cells can be
 * edited and apply the edits.
 */
public abstract class JSONTreeTableModelBase implements TreeTableModel {

  private static final String[] COLUMNS = {"Key", "Type", "Value"};
  /**
   * Event kinds that fire uses to pick the listener method.
   */
  private static final int CHANGED = 0;
  private static final int INSERTED = 1;
  private static final int REMOVED = 2;

  private final JSONNode root;
  /**
   * Listeners in the order added; a listener added twice is told twice.
   */
  private final List listeners = new ArrayList();

  /**
   * @param root the JSONObject or JSONArray to show
   */
  public JSONTreeTableModelBase(final Object root) {
    // The model passes itself to the nodes so that their edits can fire events on it.
    this.root = JSONNode.create(this, null, null, root);
  }

  public abstract boolean isEditable(Object node, int column);

  public abstract void applyEdit(Object updated, Object target, int column);

  public Object getRoot() {
    return root;
  }

  public Object getChild(final Object parent, final int index) {
    return ((JSONNode) parent).getChild(index);
  }

  public int getChildCount(final Object parent) {
    return ((JSONNode) parent).children.size();
  }

  public int getIndexOfChild(final Object parent, final Object child) {
    return ((JSONNode) parent).children.indexOf(child);
  }

  public boolean isLeaf(final Object node) {
    // Empty objects and arrays are not leaves, so they still show as containers with no children.
    return node instanceof JSONPrimitiveNode;
  }

  /**
   * Edits reach the JSON through setValueAt, so this does nothing.
   */
  public void valueForPathChanged(final TreePath path, final Object newValue) {
  }

  public void addTreeModelListener(final TreeModelListener listener) {
    listeners.add(listener);
  }

  public void removeTreeModelListener(final TreeModelListener listener) {
    listeners.remove(listener);
  }

  public int getColumnCount() {
    return COLUMNS.length;
  }

  public String getColumnName(final int column) {
    return COLUMNS[column];
  }

  public Class getColumnClass(final int column) {
    return ObjectCellType.class;
  }

  /**
   * Column 0 holds the node itself, which the tree shows by its key. Values are JSON text, so a
   * string shows in quotes.
   */
  public Object getValueAt(final Object node, final int column) {
    if (column == 0) {
      return node;
    } else if (column == 1) {
      return ((JSONNode) node).getType();
    } else {
      // JSONObject.NULL shows as null and the string hi as "hi"; objects and arrays give null in
      // this column.
      return node instanceof JSONPrimitiveNode ? JSONObject.valueToString(((JSONNode) node).value) : null;
    }
  }

  public boolean isCellEditable(final Object node, final int column) {
    return isEditable(node, column);
  }

  public void setValueAt(final Object value, final Object node, final int column) {
    applyEdit(value, node, column);
  }

  public void fireNodesChanged(final Object source, final Object[] path, final int[] indices, final Object[] children) {
    // Unlike the other two fire methods, this one is public and takes the event parts as given.
    fire(CHANGED, new TreeModelEvent(source, path, indices, children));
  }

  void fireNodesInserted(final JSONNode parent, final int index, final JSONNode child) {
    // The path ends at the parent, and index is the child's position after the insert.
    fire(INSERTED, new TreeModelEvent(parent, parent.getPath(), new int[]{index}, new Object[]{child}));
  }

  void fireNodesRemoved(final JSONNode parent, final int index, final JSONNode child) {
    // Index is where the child was; delete calls this after taking the child out of the list.
    fire(REMOVED, new TreeModelEvent(parent, parent.getPath(), new int[]{index}, new Object[]{child}));
  }

  private void fire(final int type, final TreeModelEvent event) {
    for (int i = 0; i < listeners.size(); i++) {
      final TreeModelListener listener = (TreeModelListener) listeners.get(i);
      if (type == CHANGED) {
        listener.treeNodesChanged(event);
      } else if (type == INSERTED) {
        listener.treeNodesInserted(event);
      } else {
        listener.treeNodesRemoved(event);
      }
    }
  }
}

package com.xk72.charles.gui.transaction.viewers.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the JSON tree. It stands for a JSONObject, a JSONArray or a primitive value, and its
 * edits change that org.json object and tell the model.
 */
public abstract class JSONNode {

  final JSONTreeTableModelBase model;
  private final JSONNode parent;
  /**
   * The field name; null for array elements and the root.
   */
  private String key;
  /**
   * A container value is the same JSONObject or JSONArray its parent's JSON holds, so edits to it
   * change the whole document.
   */
  final Object value;
  /**
   * An object's fields in the order read and added, or an array's elements.
   */
  final List children = new ArrayList();

  JSONNode(final JSONTreeTableModelBase model, final JSONNode parent, final String key, final Object value) {
    this.model = model;
    this.parent = parent;
    this.key = key;
    this.value = value;
  }

  static JSONNode create(final JSONTreeTableModelBase model, final JSONNode parent, final String key, final Object value) {
    if (value instanceof JSONObject) {
      return new JSONObjectNode(model, parent, key, (JSONObject) value);
    } else if (value instanceof JSONArray) {
      return new JSONArrayNode(model, parent, key, (JSONArray) value);
    } else {
      return new JSONPrimitiveNode(model, parent, key, value);
    }
  }

  abstract String getType();

  public JSONNode getParent() {
    return parent;
  }

  public String getKey() {
    return key;
  }

  public void setKey(final String key) {
    this.key = key;
  }

  public int getIndex() {
    // A linear search by identity. On the root, parent is null, so this throws
    // NullPointerException.
    return parent.children.indexOf(this);
  }

  public JSONNode getChild(final int index) {
    return (JSONNode) children.get(index);
  }

  /**
   * Replaces the child node at index by one read again from the JSON, whose value there may have
   * changed type.
   */
  public void removeChild(final int index) {
    // The old key is kept, so the replacement keeps the same place and name.
    final String childKey = getChild(index).key;
    children.set(index, create(model, this, childKey, value instanceof JSONObject ? ((JSONObject) value).opt(childKey) : ((JSONArray) value).opt(index)));
  }

  /**
   * The nodes from the root to this one.
   */
  public Object[] getPath() {
    final List path = new ArrayList();
    for (JSONNode node = this; node != null; node = node.parent) {
      // Inserting at 0 puts the root first, the order a TreeModelEvent path takes.
      path.add(0, node);
    }
    return path.toArray();
  }

  /**
   * Removes this node's value from its parent's JSON.
   */
  public void delete() {
    if (parent == null) {
      throw new JSONException("The root cannot be deleted");
    }
    // The index is taken before the JSON changes, since it is also the position in children.
    final int index = getIndex();
    if (parent.value instanceof JSONObject) {
      ((JSONObject) parent.value).remove(key);
    } else {
      ((JSONArray) parent.value).remove(index);
    }
    // children stays in step with the JSON, and listeners are told only after both have changed.
    parent.children.remove(index);
    model.fireNodesRemoved(parent, index, this);
  }

  /**
   * Inserts a value before this element of an array.
   */
  public void insertBefore(final Object json) {
    ((JSONArrayNode) parent).insert(getIndex(), json);
  }

  /**
   * On the last element this appends.
   */
  public void insertAfter(final Object json) {
    ((JSONArrayNode) parent).insert(getIndex() + 1, json);
  }

  /**
   * Adds a node for a value already put in this node's JSON.
   */
  void addNode(final int index, final String childKey, final Object json) {
    final JSONNode child = create(model, this, childKey, json);
    // For an array, the index must match where the value went in the JSON; an object adds at the
    // end.
    children.add(index, child);
    model.fireNodesInserted(this, index, child);
  }

  /**
   * The key, or the index of an array element. The tree shows it, and edits start from it.
   */
  public String toString() {
    if (key != null) {
      return key;
    }
    // An array element shows its current index, which shifts after inserts and deletes. The root
    // shows "JSON".
    return parent != null ? String.valueOf(getIndex()) : "JSON";
  }
}

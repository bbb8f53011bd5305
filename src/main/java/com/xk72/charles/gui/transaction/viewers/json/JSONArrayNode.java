/*
 * Tree node for a JSON array, with one child per element in index order, so child positions match
 * array indices.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import org.json.JSONArray;

public class JSONArrayNode extends JSONNode {

  JSONArrayNode(final JSONTreeTableModelBase model, final JSONNode parent, final String key, final JSONArray json) {
    super(model, parent, key, json);
    for (int i = 0; i < json.length(); i++) {
      children.add(create(model, this, null, json.opt(i)));
    }
  }

  public JSONArray getJSONArray() {
    return (JSONArray) value;
  }

  public void addChild(final Object json) {
    insert(children.size(), json);
  }

  void insert(final int index, final Object json) {
    final JSONArray array = getJSONArray();
    // JSONArray cannot insert, so the later elements move up one place first.
    for (int i = array.length(); i > index; i--) {
      array.put(i, array.opt(i - 1));
    }
    array.put(index, json);
    addNode(index, null, json);
  }

  String getType() {
    return "Array";
  }
}

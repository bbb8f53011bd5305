/*
 * Tree node for a JSON object, with one child per key in the order the JSONObject's keys iterator
 * gives. addChild puts a new field under an unused key, then adds its node at the end.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import java.util.Iterator;

import org.json.JSONObject;

public class JSONObjectNode extends JSONNode {

  JSONObjectNode(final JSONTreeTableModelBase model, final JSONNode parent, final String key, final JSONObject json) {
    super(model, parent, key, json);
    for (final Iterator i = json.keys(); i.hasNext(); ) {
      final String childKey = (String) i.next();
      children.add(create(model, this, childKey, json.opt(childKey)));
    }
  }

  public JSONObject getJSONObject() {
    return (JSONObject) value;
  }

  /**
   * Adds a field under the key "new", or the first of "new2", "new3"... not in use.
   */
  public void addChild(final Object json) {
    String childKey = "new";
    // With "new" and "new2" taken, the loop tries "new2", then stops at "new3".
    for (int i = 2; getJSONObject().has(childKey); i++) {
      childKey = "new" + i;
    }
    getJSONObject().put(childKey, json);
    addNode(children.size(), childKey, json);
  }

  String getType() {
    return "Object";
  }
}

/*
 * Leaf node for any value that is neither a JSONObject nor a JSONArray.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import org.json.JSONObject;

/**
 * A string, number, boolean or null.
 */
public class JSONPrimitiveNode extends JSONNode {

  JSONPrimitiveNode(final JSONTreeTableModelBase model, final JSONNode parent, final String key, final Object value) {
    super(model, parent, key, value);
  }

  String getType() {
    if (value == JSONObject.NULL) {
      return "null";
    }
    // Integer, Long, Double and other Number types all show as Number; other values show their
    // class name.
    return value instanceof Number ? "Number" : value.getClass().getSimpleName();
  }
}

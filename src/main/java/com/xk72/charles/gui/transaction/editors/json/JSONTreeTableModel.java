package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.json.JSONArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONObjectNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONPrimitiveNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONTreeTableModelBase;
import com.xk72.json.JSONUtils;

import org.json.JSONTokener;

/**
 * Provides tree table model management specifically for updating JSON models
 */
public final class JSONTreeTableModel extends JSONTreeTableModelBase {

  public JSONTreeTableModel(final Object root) {
    super(root);
  }

  /**
   * Keys of object fields and values of primitives are editable, nothing else is
   *
   * @return whether the node is editable
   */
  @Override
  public final boolean isEditable(Object node, int column) {
    // Only an object field can have its key in column 0 renamed. Array members and the root
    // cannot.
    if (column == 0) {
      Object parent = ((JSONNode) node).getParent();
      return parent instanceof JSONObjectNode;
    } else if (column == 2 && node instanceof JSONPrimitiveNode) {
      return true;
    } else {
      return false;
    }    
  }

  /**
   * Applies updates to the JSON object model
   * 
   * @param updated Updated value to process
   * @param target Original value the user selected
   * @param column The edited column
   */
  @Override
  public final void applyEdit(Object updated, Object target, int column) {

    if (column == 0) {
      try {
        String updatedKey = (String) updated;
        // The typed key is read as a JSON value and turned back into a string, so quoted input
        // loses its quotes: "\"id\"" becomes id. Empty input makes the tokenizer throw, and the
        // catch below reports it.
        updatedKey = new JSONTokener(updatedKey).nextValue().toString();

        JSONNode ourNode = (JSONNode) target;

        JSONNode parentNode = ourNode.getParent();
        // Taken before the rename so listeners are told about the same row.
        int index = ourNode.getIndex();
        if (parentNode instanceof JSONObjectNode) {
          // Did the key actually change?
          if (!ourNode.getKey().equals(updatedKey)) {
            // Rename the key, maintaining the same value
            JSONUtils.renameKey(((JSONObjectNode) parentNode).getJSONObject(), ourNode.getKey(), updatedKey);
            // The backing JSONObject is renamed first, then the node, so both hold the same key. A
            // failure in renameKey leaves the node's key unchanged.
            ourNode.setKey(updatedKey);
          }
        } else {
          // Thrown only to reach the shared error report below. isEditable already limits key
          // edits to object fields.
          throw new Exception("A parent node must be an ObjectNode");
        }
        // Fires even when the key is unchanged.
        fireNodesChanged(parentNode, parentNode.getPath(), new int[]{index}, new JSONNode[]{ourNode});
      } catch (Exception ex) {
        // Any failure, including unparsable input, is reported and the edit is dropped.
        CharlesContext.getInstance().error("An error occurred changing the name: " + ex.getMessage());
        ex.printStackTrace();
      }
    }
    if (target instanceof JSONPrimitiveNode && column == 2) {
      try {
        String newValue = (String) updated;
        // The value is parsed as JSON, so its type can change: 42 stores a number, "\"42\"" a
        // string, and {} an object.
        Object o = new JSONTokener(newValue).nextValue();

        JSONPrimitiveNode jsonPrimitiveNode = (JSONPrimitiveNode) target;
        JSONNode parentNode = jsonPrimitiveNode.getParent();
        int index = jsonPrimitiveNode.getIndex();
        if (parentNode instanceof JSONObjectNode) {
          ((JSONObjectNode) parentNode).getJSONObject().put(jsonPrimitiveNode.toString(), o);
        } else if (parentNode instanceof JSONArrayNode) {
          ((JSONArrayNode) parentNode).getJSONArray().put(index, o);
        } else {
          throw new Exception("A parent node must be either an ObjectNode or ArrayNode");
        }
        // Update the node model, so it recognises the change even if it was of a different type
        parentNode.removeChild(index);
        // Listeners get the node read again after the removal, not the old primitive node, which
        // may no longer match the value's type.
        JSONNode jsonNode = parentNode.getChild(index);

        fireNodesChanged(parentNode, parentNode.getPath(), new int[]{index}, new JSONNode[]{jsonNode});
      } catch (Exception e) {
        CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
        e.printStackTrace();
      }
    }

  }
}

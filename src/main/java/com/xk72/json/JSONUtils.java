package com.xk72.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtils {

  /**
   * Moves the value of a field to a new key. A key already in use is refused rather than
   * overwritten.
   */
  public static void renameKey(final JSONObject json, final String oldKey, final String newKey) throws JSONException {
    // Renaming a key to itself also throws, because has(newKey) is already true.
    if (json.has(newKey)) {
      throw new JSONException("Duplicate key \"" + newKey + "\"");
    }
    // A missing oldKey gives null, and put with a null value adds nothing.
    json.put(newKey, json.remove(oldKey));
  }
}

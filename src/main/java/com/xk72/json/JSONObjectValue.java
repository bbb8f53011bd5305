package com.xk72.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSONObject that must be the whole of its text. A plain JSONObject ignores what follows its
 * closing brace, so a list of objects such as {...},{...} would load as its first object.
 */
public class JSONObjectValue extends JSONObject {

  public JSONObjectValue(final String source) throws JSONException {
    this(new JSONTokener(source));
  }

  private JSONObjectValue(final JSONTokener tokener) throws JSONException {
    super(tokener);
    // nextClean skips whitespace and returns 0 at end of text, so only trailing whitespace may
    // follow the closing brace.
    if (tokener.nextClean() != 0) {
      throw tokener.syntaxError("A JSONObject text must end with '}'");
    }
  }
}

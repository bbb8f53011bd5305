package com.xk72.charles.gui.transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings as text with one entry a line, as a text area edits it.
 */
public final class ListTextUtils {

  public static String toText(final List list) {
    // The elements must be CharSequences, as String.join takes them. An empty list gives "".
    return String.join("\n", list);
  }

  /**
   * The non-empty lines of the text, trimmed.
   */
  public static List fromText(final String text) {
    final List list = new ArrayList();
    // Only "\n" splits. A trailing "\r" from CRLF text is removed by trim, and blank lines are
    // dropped, so toText(fromText(x)) loses them.
    for (String line : text.split("\n")) {
      if (line.trim().length() > 0)
        list.add(line.trim());
    }
    return list;
  }
}

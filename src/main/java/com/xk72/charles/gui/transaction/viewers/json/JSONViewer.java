package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.PopupTreeTable;
import com.xk72.charles.model.Transaction;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the JSON body as a tree table, whose rows a double click opens and closes.
 */
public abstract class JSONViewer extends BodyViewer {

  /**
   * JSONP: a callback name, then the JSON in parentheses, perhaps followed by a semicolon.
   */
  private static final Pattern JSONP = Pattern.compile("\\s*[\\w$.]+\\s*\\((.*)\\)\\s*;?\\s*", Pattern.DOTALL);

  /**
   * The JSON in the text, which is the whole text unless it is JSONP.
   */
  protected String extractJson(final String text) {
    // matches() needs the whole text to fit. "cb({\"a\":1});" gives {"a":1}, while plain JSON has
    // no name before "(" and is returned unchanged.
    final Matcher matcher = JSONP.matcher(text);
    return matcher.matches() ? matcher.group(1) : text;
  }

  protected JTreeTable createTreeTable(final TreeTableModel model, final Transaction transaction) {
    // Makes a new menu for each popup, since prepare adds items on every show.
    return new PopupTreeTable(model, new Supplier<TransactionViewerPopupMenu>() {
      public TransactionViewerPopupMenu get() {
        return createPopupMenu(transaction);
      }
    });
  }

  protected TransactionViewerPopupMenu createPopupMenu(final Transaction transaction) {
    // Subclasses override this to add their own items.
    return new TransactionViewerPopupMenu(transaction);
  }
}

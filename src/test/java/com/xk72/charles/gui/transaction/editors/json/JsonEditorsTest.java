/*
 * Checks the JSON tree and text editor viewers: tree renames, value edits and popup-menu additions
 * saved back in the body's declared charset, text written back only when it changed, and how
 * bodies that are not a single JSON object load. Each test builds a response through
 * transaction(), loads it into a viewer, edits through the model, the menu or the text component,
 * and calls save().
 */
package com.xk72.charles.gui.transaction.editors.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.json.JSONArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONObjectNode;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerComponent;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.json.JSONObject;
import org.junit.Test;

public class JsonEditorsTest {

  /**
   * The charset is both named in the header and used to encode the body, so non-ASCII text checks
   * the round trip in that charset.
   */
  private static Transaction transaction(final String body, final String charset) throws Exception {
    final Transaction transaction = new Transaction();
    final Fields headers = new Fields();
    headers.addField("Content-Type", "application/json; charset=" + charset);
    transaction.setResponseHeader(headers);
    transaction.setResponseBody(body.getBytes(charset));
    return transaction;
  }

  /**
   * Linear search by key with no end bound, so callers ask only for keys that exist.
   */
  private static JSONNode child(final JSONNode parent, final String key) {
    for (int i = 0; ; i++) {
      if (key.equals(parent.getChild(i).getKey())) {
        return parent.getChild(i);
      }
    }
  }

  private static JTextComponent text(final ViewerComponent view) {
    return (JTextComponent) view.getViewport().getView();
  }

  @Test
  public void treeEditsAreSavedInTheBodyCharset() throws Exception {
    // ü here, and ö later, are single bytes in ISO-8859-1, so decoding with any other charset
    // would change them.
    final Transaction transaction = transaction("{\"name\":\"M\u00fcller\",\"list\":[1]}", "ISO-8859-1");
    final JSONTreeEditorViewer viewer = new JSONTreeEditorViewer();
    viewer.load(transaction, 1);
    final JTreeTable table = viewer.treeTable;
    final JSONTreeTableModel model = (JSONTreeTableModel) table.getTreeTableModel();
    final JSONObjectNode root = (JSONObjectNode) model.getRoot();
    // Column 0 renames the key name to title; column 2 then sets the value of the renamed node, in
    // JSON form with quotes.
    model.applyEdit("\"title\"", child(root, "name"), 0);
    model.applyEdit("\"J\u00f6rg\"", child(root, "title"), 2);

    final JSONArrayNode list = (JSONArrayNode) child(root, "list");
    // The list node's visible row, so that the popup opens for an array.
    final int row = table.getTree().getRowForPath(new TreePath(list.getPath()));
    final JSONEditorPopupMenu menu = new JSONEditorPopupMenu(transaction);
    menu.prepare(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 1, row * table.getRowHeight() + 1, 1, true));
    // The first entry is the Add element submenu, and its item 1 appends an empty object, giving
    // [1,{}].
    assertEquals("Add element", ((JMenu) menu.getComponent(0)).getText());
    ((JMenu) menu.getComponent(0)).getItem(1).doClick(0);

    assertTrue(viewer.save());
    final JSONObject saved = new JSONObject(new String(transaction.getResponseBody(), "ISO-8859-1"));
    // similar compares contents without regard to key order; the failure message prints the saved
    // JSON.
    assertTrue(saved.toString(), saved.similar(new JSONObject("{\"title\":\"J\u00f6rg\",\"list\":[1,{}]}")));
  }

  @Test
  public void textIsWrittenBackOnlyWhenChanged() throws Exception {
    final Transaction transaction = transaction("{\"a\":1}", "UTF-8");
    final byte[] body = transaction.getResponseBody();
    final JSONTextEditorViewer viewer = new JSONTextEditorViewer();
    viewer.load(transaction, 1);
    // Saving with no edit keeps the very same body array.
    assertTrue(viewer.save());
    assertSame(body, transaction.getResponseBody());

    // Each load returns a new view, and setting its text counts as a change that save writes in
    // UTF-8.
    text(viewer.load(transaction, 1)).setText("[\"\u00e9\"]");
    viewer.save();
    assertEquals("[\"\u00e9\"]", new String(transaction.getResponseBody(), "UTF-8"));

    text(viewer.load(transaction, 1)).setText("");
    viewer.save();
    // Empty text clears the body to null, not to an empty array.
    assertNull(transaction.getResponseBody());
  }

  @Test
  public void bareListLoadsAsArray() throws Exception {
    final JSONTreeEditorViewer viewer = new JSONTreeEditorViewer();
    // Three comma-separated values with no brackets load as a three-element array.
    viewer.load(transaction("1,2,3", "UTF-8"), 1);
    final JSONArrayNode root = (JSONArrayNode) viewer.treeTable.getTreeTableModel().getRoot();
    assertEquals(3, root.getJSONArray().length());
  }

  @Test
  public void noJsonGivesErrorView() throws Exception {
    final JSONTreeEditorViewer viewer = new JSONTreeEditorViewer();
    final ViewerComponent view = viewer.load(transaction("<html>no json</html>", "UTF-8"), 1);
    // Text that is not JSON is shown in a plain text area, and save then returns false.
    assertTrue(view.getViewport().getView() instanceof JTextArea);
    assertFalse(viewer.save());

    // after a message that parsed, one that does not keeps its own body
    viewer.load(transaction("{\"a\":1}", "UTF-8"), 1);
    final Transaction bad = transaction("<p>no json</p>", "UTF-8");
    viewer.load(bad, 1);
    assertFalse(viewer.save());
    // The bad message's body is left as it was, instead of being replaced by the content parsed
    // from the earlier message.
    assertEquals("<p>no json</p>", new String(bad.getResponseBody(), "UTF-8"));
  }
}

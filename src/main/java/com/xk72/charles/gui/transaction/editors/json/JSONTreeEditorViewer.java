package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.ObjectCellType;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.json.JSONArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONObjectNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerComponent;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.json.JSONObjectValue;
import com.xk72.proxy.Fields;

import java.awt.Color;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Provides a tree editor of JSON content in a transaction
 */
public final class JSONTreeEditorViewer extends JSONViewer {

  /**
   * Replaced each time createViewer succeeds. save reads the model from it.
   */
  JTreeTable treeTable;

  private Transaction transaction;
  private int index;

  @Override
  public final ViewerComponent load(Transaction transaction, int index) {
    // Kept so save writes back to the same transaction and message part that was loaded.
    this.transaction = transaction;
    this.index = index;
    return super.load(transaction, index);
  }

  /**
   * Overridden to provide a tree editor for JSON
   *
   * @param transaction The transaction to visualise
   * @param text        The string content to parse into a tree
   * @return The created tree viewer
   */
  @Override
  protected final ViewerComponent createViewer(Transaction transaction, String text) {
    try {
      String json = extractJson(text);
      // Try an object first
      Object jsonObject;
      // Tries an object, then an array, then the text wrapped in brackets, so a bare list such as
      // 1,2,3 loads as a three-element array. If all three fail, the object's error is rethrown.
      try {
        jsonObject = new JSONObjectValue(json);
      } catch (JSONException e) {
        // Try an array
        try {
          jsonObject = new JSONArray(json);
        } catch (JSONException e2) {
          // Try an array with missing brackets
          try {
            jsonObject = new JSONArray("[" + json + "]");
          } catch (JSONException e3) {
            // Re-throw the original exception
            throw e;
          }
        }
      }

      JSONTreeTableModel jsonTreeTableModel = new JSONTreeTableModel(jsonObject);

      treeTable = createTreeTable(jsonTreeTableModel, transaction);
      JTextField editField = new JTextField();
      editField.setBorder(new LineBorder(Color.black));
      editField.setHorizontalAlignment(JTextField.CENTER);
      editField.setOpaque(true);
      treeTable.setDefaultEditor(ObjectCellType.class, new DefaultCellEditor(editField));

      treeTable.getTreeTableModel().addTreeModelListener(new JsonTreeExpandListener(this));

      TableColumns.configure(treeTable);

      return new ViewerComponent(treeTable);
    } catch (Exception e) {
      return createErrorViewer(transaction, e);
    }
  }

  @Override
  protected final TransactionViewerPopupMenu createPopupMenu(final Transaction transaction) {
    return new JSONEditorPopupMenu(transaction);
  }

  /**
   * Persists the JSON from the tree to the transaction
   *
   * @return false if the base save failed, otherwise true
   */
  @Override
  public final boolean save() {
    if (!super.save()) {
      return false;
    }
    // Editing must stop before the root is read. Otherwise a value still in the edit field could
    // be left out of the serialised JSON.
    TableColumns.stopEditing(this.treeTable);
    if (this.transaction != null) {
      JSONTreeTableModel jsonTreeTableModel = (JSONTreeTableModel) treeTable.getTreeTableModel();
      // Get latest JSON representation
      Object o = jsonTreeTableModel.getRoot();
      // The root node is unwrapped to its JSONObject or JSONArray so String.valueOf yields JSON
      // text.
      if (o instanceof JSONObjectNode) {
        o = ((JSONObjectNode) o).getJSONObject();
      } else if (o instanceof JSONArrayNode) {
        o = ((JSONArrayNode) o).getJSONArray();
      }
      String json = String.valueOf(o);
      byte[] data = null;
      // String.valueOf never returns null, so only the length check can skip encoding.
      if (json != null && json.length() > 0) {
        Fields headers = getHeaders(transaction, index);
        byte[] contentBytes = getContent(transaction, index);
        String charset = headers != null && contentBytes != null ? HttpMessageUtils.getCharset(headers, contentBytes) : null;
        data = HttpMessageUtils.encode(charset, json);
      }
      // Unlike the text viewer, this always writes back, whether or not anything was edited.
      setContent(transaction, index, data);
    }
    return true;
  }

}

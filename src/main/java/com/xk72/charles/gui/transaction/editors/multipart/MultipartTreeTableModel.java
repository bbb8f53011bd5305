/*
 * Makes the multipart tree table editable. Name/value nodes and EditableNode nodes are editable in
 * every column. setValueAt sends the new value to a plain field's value, to an attachment's client
 * file name, or to the node's own setValue. Any other node falls back to the parent model's
 * editability.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.lib.EditableNode;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartViewerModel;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartParser;

public final class MultipartTreeTableModel extends MultipartViewerModel {

  public MultipartTreeTableModel(final MultipartParser multipartParser) {
    super(multipartParser);
  }

  @Override
  public final boolean isCellEditable(final Object node, final int column) {
    if (!(node instanceof MultipartNameValue || node instanceof EditableNode)) {
      return super.isCellEditable(node, column);
    }
    return true;
  }

  @Override
  public final void setValueAt(final Object value, final Object node, final int column) {
    // The column is not consulted, so an edit in any column goes to the same target. A null value
    // is stored as null, not as the string "null".
    if (node instanceof MultipartNameValue) {
      final MultipartNameValue nameValue = (MultipartNameValue) node;
      if (!nameValue.isAttachment()) {
        nameValue.setValue(value != null ? value.toString() : null);
      } else {
        ((MultipartAttachment) nameValue.getValue()).setClientFileName(value != null ? value.toString() : null);
      }
    } else if (node instanceof EditableNode) {
      final EditableNode editor = (EditableNode) node;
      try {
        // A rejected value raises EditorException, which is swallowed here with no feedback to the
        // caller.
        editor.setValue(value);
      } catch (EditorException e) {
        // Do nothing
      }
    }
  }
}

/*
 * Read-only tree table model with two levels: the parser is the root, and each part it holds is a
 * leaf under it. Cells come from the MultipartNameValue parts, and attachments show their file
 * name and content type instead of a value. Listener registration is ignored, so this model never
 * sends change events.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartParser;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * The parts of a multipart body under the parser as root, in the columns name, value (the file
 * name of an attachment) and content type. Nothing is editable here.
 */
public class MultipartViewerModel implements TreeTableModel {

  private static final String[] COLUMNS = {"Name", "Value", "Content Type"};

  private final MultipartParser parser;

  public MultipartViewerModel(final MultipartParser parser) {
    this.parser = parser;
  }

  /**
   * The parts are leaves, so there is nothing to open.
   */
  public boolean showsRootHandles() {
    return false;
  }

  public Object getRoot() {
    return parser;
  }

  public Object getChild(final Object parent, final int index) {
    // Ignores parent, since only the root has children; index runs from 0 to parser.size() - 1.
    return parser.get(index);
  }

  public int getChildCount(final Object parent) {
    return parent == parser ? parser.size() : 0;
  }

  public int getIndexOfChild(final Object parent, final Object child) {
    // Compares by identity, so an equal but distinct part is not found; -1 means the child is not
    // a part of the root.
    for (int i = 0; i < getChildCount(parent); i++) {
      if (parser.get(i) == child) {
        return i;
      }
    }
    return -1;
  }

  public boolean isLeaf(final Object node) {
    return node != parser;
  }

  public void valueForPathChanged(final TreePath path, final Object newValue) {
  }

  public void addTreeModelListener(final TreeModelListener listener) {
  }

  public void removeTreeModelListener(final TreeModelListener listener) {
  }

  public int getColumnCount() {
    return COLUMNS.length;
  }

  public String getColumnName(final int column) {
    return COLUMNS[column];
  }

  public Class getColumnClass(final int column) {
    return Object.class;
  }

  public Object getValueAt(final Object node, final int column) {
    if (column == 0) {
      // Column 0 returns the node itself, for the tree column.
      return node;
    }
    final MultipartNameValue part = (MultipartNameValue) node;
    if (!part.isAttachment()) {
      // A plain field has no content type, so column 2 is null for it.
      return column == 1 ? part.getValue() : null;
    }
    final MultipartAttachment attachment = (MultipartAttachment) part.getValue();
    return column == 1 ? attachment.getClientFileName() : attachment.getContentType();
  }

  public boolean isCellEditable(final Object node, final int column) {
    return false;
  }

  public void setValueAt(final Object value, final Object node, final int column) {
  }
}

/*
 * Edits protobuf field values in a table, choosing a Swing editor by field type: a combo box of
 * the enum's value names for enum fields, a true/false combo for booleans, and a text field
 * otherwise. getTableCellEditorComponent reads the field node from column 0 of the row, picks the
 * active editor, and strips the "<default> " marker from unset fields. stopCellEditing copies the
 * active editor's value into editorValue and clears the editor, so getCellEditorValue still
 * answers after editing ends. Listeners go on both underlying editors, since either may be active.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Descriptors;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFieldNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public final class ProtobufValueCellEditor implements TableCellEditor {
  /**
   * The strings "true" and "false", in that order.
   */
  private static final String[] booleanChoices = {Boolean.TRUE.toString(), Boolean.FALSE.toString()};

  private final DefaultCellEditor textEditor;
  /**
   * One combo-box editor is shared by enums and booleans; its model is replaced each time editing
   * starts.
   */
  private final DefaultCellEditor choiceEditor;

  private DefaultCellEditor activeEditor = null;
  /**
   * Answer of getCellEditorValue while no editor is active: first the starting value, then the
   * committed value after stopCellEditing.
   */
  private Object editorValue = null;

  public ProtobufValueCellEditor() {
    textEditor = new DefaultCellEditor(new JTextField());
    choiceEditor = new DefaultCellEditor(new JComboBox());

    ((JComponent) textEditor.getComponent()).setBorder(new LineBorder(Color.black));
  }

  @Override
  public final boolean isCellEditable(final EventObject event) {
    // Mouse events start editing only on a double click or more; any other event, including null,
    // starts it at once.
    if (event instanceof MouseEvent) {
      final MouseEvent e = (MouseEvent) event;
      if (e.getClickCount() >= 2) {
        return true;
      }

      return false;
    }

    return true;
  }

  @Override
  public final boolean shouldSelectCell(final EventObject event) {
    return true;
  }

  @Override
  public final Object getCellEditorValue() {
    if (activeEditor != null) {
      return activeEditor.getCellEditorValue();
    }

    return editorValue;
  }

  @Override
  public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
    // Column 0 of the edited row must hold a ProtobufFieldNode, or this cast fails.
    final ProtobufFieldNode field = (ProtobufFieldNode) table.getValueAt(row, 0);
    final Descriptors.FieldDescriptor descriptor = field.getDescriptor();

    if (descriptor.getType() == Descriptors.FieldDescriptor.Type.ENUM) {
      final List<Descriptors.EnumValueDescriptor> enumValues = descriptor.getEnumType().getValues();
      final String[] labels = new String[enumValues.size()];
      for (int i = 0; i < labels.length; i++) {
        labels[i] = enumValues.get(i).getName();
      }
      final JComboBox combo = (JComboBox) choiceEditor.getComponent();
      combo.setModel(new DefaultComboBoxModel<>(labels));

      activeEditor = choiceEditor;
    } else if (descriptor.getType() == Descriptors.FieldDescriptor.Type.BOOL) {
      final JComboBox combo = (JComboBox) choiceEditor.getComponent();
      combo.setModel(new DefaultComboBoxModel<>(booleanChoices));
      activeEditor = choiceEditor;
    } else {
      activeEditor = textEditor;
    }

    // Strip the "<default> " marker shown for fields that are not set
    final Object currentValue;
    if (!field.isSet() && value instanceof String && ((String) value).startsWith("<default> ")) {
      // Example: an unset field shown as "<default> 0" edits as "0"; 10 is the length of
      // "<default> ".
      currentValue = ((String) value).substring(10);
    } else {
      currentValue = value;
    }

    editorValue = currentValue;
    return activeEditor.getTableCellEditorComponent(table, currentValue, isSelected, row, column);
  }

  @Override
  public final boolean stopCellEditing() {
    if (activeEditor != null) {
      final boolean res = activeEditor.stopCellEditing();
      // If the editor refuses to stop, it stays active and editing continues.
      if (res) {
        editorValue = activeEditor.getCellEditorValue();
        activeEditor = null;
      }
      return res;
    }
    return true;
  }

  @Override
  public final void cancelCellEditing() {
    if (activeEditor != null) {
      // editorValue still holds the starting value, so getCellEditorValue after a cancel returns
      // the unedited value.
      activeEditor.cancelCellEditing();
      activeEditor = null;
    }
  }

  @Override
  public final void addCellEditorListener(final CellEditorListener listener) {
    // Registered on both editors because the active one changes from cell to cell; events from
    // either reach the listener.
    textEditor.addCellEditorListener(listener);
    choiceEditor.addCellEditorListener(listener);
  }

  @Override
  public final void removeCellEditorListener(final CellEditorListener listener) {
    textEditor.removeCellEditorListener(listener);
    choiceEditor.removeCellEditorListener(listener);
  }
}

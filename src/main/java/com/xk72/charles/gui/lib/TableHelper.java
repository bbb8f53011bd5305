/*
 * Builds a table over the model, with buttons in a panel beneath it. Add asks the model for a new
 * row and appends it to the model's list. Without a form it then starts a cell edit; with a form,
 * the row is only appended if the form dialog is confirmed. Edit and Remove act on the single
 * selected row, converted from view to model index, and then fire the matching table event.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import net.miginfocom.swing.MigLayout;

/**
 * A table over a rows model in a panel with Add, Edit and Remove buttons. Rows are edited in the
 * table, or in a form when one is set. The table's action "edit" is the Edit button.
 */
public class TableHelper {
  /**
   * Package-visible so subclasses can reach it; add and remove change its rows list directly.
   */
  final AbstractRowsTableModel model;
  private final JTable table;
  private final JPanel panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[grow,fill]", "[grow,fill][]"));
  /**
   * Null means rows are edited in the table's cells.
   */
  AbstractSettingsFormPanel editor;

  public TableHelper(final AbstractRowsTableModel model) {
    this.model = model;
    table = new JTable(model);
    // Single selection, since edit and remove only act on getSelectedRow().
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getActionMap().put("edit", new AbstractAction() {
      public void actionPerformed(final ActionEvent e) {
        edit();
      }
    });
    final JButton bAdd = new JButton("Add");
    final JButton bEdit = new JButton("Edit");
    final JButton bRemove = new JButton("Remove");
    bAdd.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        add();
      }
    });
    // The button runs the same action that is bound to "edit".
    bEdit.addActionListener(table.getActionMap().get("edit"));
    bRemove.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        remove();
      }
    });
    panel.add(new JScrollPane(table));
    final JPanel buttons = new JPanel(new MigLayout("ins 0"));
    buttons.add(bAdd);
    buttons.add(bEdit);
    buttons.add(bRemove);
    panel.add(buttons);
  }

  public JPanel getPanel() {
    return panel;
  }

  public JTable getTable() {
    return table;
  }

  public void setTitle(final String title) {
    panel.setBorder(FormUtils.createTitledBorder(title));
  }

  public void setDescription(final String description) {
    // Index 0 places the description above the scroll pane.
    panel.add(FormUtils.createDescription(description), "growx", 0);
  }

  /**
   * Sorts the rows by the column, and by the column header clicked later.
   */
  public void setSortColumn(final int column) {
    // Creates the sorter first, since getRowSorter() returns null until then.
    table.setAutoCreateRowSorter(true);
    table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(column, SortOrder.ASCENDING)));
  }

  private void add() {
    final Object row = model.newRow();
    // A cancelled form discards the new row.
    if (editor != null && !editor.edit(row))
      return;
    final int i = model.rows.size();
    model.rows.add(row);
    model.fireTableRowsInserted(i, i);
    // A sorter may show the row elsewhere; for example, model row 3 could be view row 0.
    final int view = table.convertRowIndexToView(i);
    table.setRowSelectionInterval(view, view);
    if (editor == null)
      edit();
  }

  private void edit() {
    final int view = table.getSelectedRow();
    if (view == -1)
      return;
    // Rows are indexed through the model, because sorting reorders the view.
    final int i = table.convertRowIndexToModel(view);
    if (editor == null)
      table.editCellAt(view, 0);
    else if (editor.edit(model.rows.get(i)))
      model.fireTableRowsUpdated(i, i);
  }

  private void remove() {
    final int view = table.getSelectedRow();
    if (view == -1)
      return;
    // The pending edit is dropped before its row is removed.
    if (table.isEditing())
      table.getCellEditor().cancelCellEditing();
    final int i = table.convertRowIndexToModel(view);
    model.rows.remove(i);
    model.fireTableRowsDeleted(i, i);
  }
}

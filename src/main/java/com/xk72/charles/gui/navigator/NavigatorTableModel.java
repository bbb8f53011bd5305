package com.xk72.charles.gui.navigator;

import javax.swing.table.TableModel;

/**
 * The model a TableNavigator shows: a table model whose column -1 gives the value of a whole row.
 */
public interface NavigatorTableModel {

    /**
     * getValueAt with column -1 must give the row's value, the same value indexOf looks up.
     */
    TableModel getTableModel();

    /**
     * The row holding the value, or -1 when it is not in the table.
     */
    int indexOf(Object value);
}

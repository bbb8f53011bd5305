/*
 * Table model for the web interface users, with an editable Username and Password string column
 * for each row. Rows are RemoteControlUser objects. Edits are written straight into them through
 * setValueAt, which marks the model dirty. New rows start as blank users.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.RemoteControlConfiguration.RemoteControlUser;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.util.ArrayList;
import java.util.List;

class RemoteControlTableModel extends AbstractRowsTableModel
{
    final RemoteControlSettingsPanel parent;

    public RemoteControlTableModel(RemoteControlSettingsPanel parent, List rows)
    {
        // The list is copied shallowly: adding or removing rows leaves the caller's list
        // unchanged, but the user objects themselves are shared with it.
        super(new ArrayList(rows));
        this.parent = parent;
    }

    public int getColumnCount()
    {
        return 2;
    }

    public Object getValueAt(int row, int column)
    {
        switch(column)
        {
        case 0:
            return ((RemoteControlUser)rows.get(row)).getUsername();

        case 1:
            return ((RemoteControlUser)rows.get(row)).getPassword();
        }
        // Any column outside 0 and 1 yields null.
        return null;
    }

    @Override
    public Class getColumnClass(int column)
    {
        return String.class;
    }

    @Override
    public String getColumnName(int column)
    {
        switch(column)
        {
        case 0:
            return "Username";

        case 1:
            return "Password";
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        switch(column)
        {
        case 0:
            return true;

        case 1:
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // A write to a row index past the end is ignored rather than reaching rows.get.
        if(row >= rows.size())
        {
            return;
        }
        // Only columns 0 and 1 are written. Other columns fall through without marking the model
        // dirty.
        switch(column)
        {
        case 0:
            ((RemoteControlUser)rows.get(row)).setUsername((String)value);
            setDirty();
            break;

        case 1:
            ((RemoteControlUser)rows.get(row)).setPassword((String)value);
            setDirty();
            break;
        }
    }

    @Override
    public RemoteControlUser newRow()
    {
        // A blank user for a newly added row. Its name and password are filled in later through
        // setValueAt.
        return new RemoteControlUser();
    }
}

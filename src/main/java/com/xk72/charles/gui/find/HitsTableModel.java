/*
 * Exposes a list of SearchHit as a four-column table: row number, node text, section with offsets,
 * and start time for timed nodes. setHits replaces the list and notifies listeners. Column -1 is a
 * side channel that returns the hit itself, which lets a clicked row be mapped back to its hit.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.TimedModelNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class HitsTableModel extends AbstractTableModel {
    private static final String DATE_FORMAT = "dd MMM yyyy HH:mm:ss.S";
    private List hits;

    public HitsTableModel() {
        hits = new ArrayList();
    }

    /**
     * This constructor keeps the caller's list reference, so later changes to that list show up in
     * the table without a change event.
     */
    public HitsTableModel(List hits) {
        this.hits = hits;
    }

    public void setHits(List hits) {
        this.hits = hits;
        fireTableDataChanged();
    }

    public int getRowCount() {
        return hits.size();
    }

    public int getColumnCount() {
        return 4;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return Integer.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "#";
            case 1:
                return "URL";
            case 2:
                return "Where";
            case 3:
                return "Time";
            default:
                return null;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        SearchHit hit = (SearchHit) hits.get(rowIndex);

        switch (columnIndex) {
            // -1 gives the hit itself
            case -1:
                return hit;
            case 0:
                // The number is one-based and tied to the model row, so it gives the hit's
                // position in the sorted list.
                return new Integer(rowIndex + 1);
            case 1:
                return hit.getNode().toString();
            case 2:
                // This column uses SearchHit.toString, for example 'Response Body (10,13)'.
                return hit.toString();
            case 3:
                if (hit.getNode() instanceof TimedModelNode) {
                    return new SimpleDateFormat(DATE_FORMAT).format(((TimedModelNode) hit.getNode()).getStartTime());
                } else {
                    return "-";
                }
            default:
                return null;
        }
    }
}

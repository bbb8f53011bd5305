/*
 * Puts a model over LocationPatterns into a TableHelper. The constructor copies each pattern into
 * the model's own list. getValueAt and setValueAt map columns 0 to 3 to protocol, host, port and
 * path. Each cell edit then notifies the table through setDirty.
 */
package com.xk72.charles.gui.lib;

import com.xk72.net.LocationPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of LocationPatterns, each part edited in its own column. The table edits copies, so the
 * patterns given change only when the caller saves getTableModel().getRows().
 */
public class LocationsTableHelper extends TableHelper {

  public LocationsTableHelper(final List patterns) {
    super(new LocationsTableModel(patterns));
  }

  /**
   * Returns the helper's shared model, so callers can read the edited copies through getRows().
   */
  public AbstractRowsTableModel getTableModel() {
    return model;
  }

  private static final class LocationsTableModel extends AbstractRowsTableModel<LocationPattern> {
    private static final String[] COLUMNS = { "Protocol", "Host", "Port", "Path" };

    /**
     * Every element must be a LocationPattern, or the cast throws ClassCastException.
     */
    LocationsTableModel(final List patterns) {
      super(new ArrayList<LocationPattern>());
      for (Object o : patterns) {
        final LocationPattern p = (LocationPattern) o;
        // A new pattern per row keeps cell edits away from the caller's objects.
        rows.add(new LocationPattern(p.getProtocol(), p.getHost(), p.getPort(), p.getPath()));
      }
    }

    public int getColumnCount() {
      return COLUMNS.length;
    }

    public String getColumnName(final int column) {
      return COLUMNS[column];
    }

    public boolean isCellEditable(final int row, final int column) {
      return true;
    }

    /**
     * Column 3, and any higher index, reads the path.
     */
    public Object getValueAt(final int row, final int column) {
      final LocationPattern p = rows.get(row);
      switch (column) {
        case 0: return p.getProtocol();
        case 1: return p.getHost();
        case 2: return p.getPort();
        default: return p.getPath();
      }
    }

    public void setValueAt(final Object value, final int row, final int column) {
      final LocationPattern p = rows.get(row);
      // The table's default editor hands back text, so the value is cast to String.
      final String text = (String) value;
      switch (column) {
        case 0: p.setProtocol(text); break;
        case 1: p.setHost(text); break;
        case 2: p.setPort(text); break;
        default: p.setPath(text);
      }
      // Fires a change for the whole table, so every row is redrawn.
      setDirty();
    }

    /**
     * Never null here, so getRows() keeps rows added and left empty.
     */
    public LocationPattern newRow() {
      return new LocationPattern();
    }
  }
}

/*
 * Tests two Swing helpers. TableSorter must reorder rows while column -1 still reaches the
 * matching underlying row. ExtensionFileFilter must match extensions and build its description
 * text.
 */
package com.xk72.charles.gui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.table.AbstractTableModel;

import org.junit.Test;

public class GuiLibTest {

  @Test
  public void sorterKeepsRowValuesWithColumnMinusOne() {
    final String[] names = { "b", "c", "a" };
    final TableSorter sorter = new TableSorter(new AbstractTableModel() {
      public int getRowCount() {
        return names.length;
      }

      public int getColumnCount() {
        return 1;
      }

      public Object getValueAt(final int row, final int column) {
        // Column -1 returns a label that differs from the shown value, which reveals which
        // underlying row a sorted row maps to.
        return column == -1 ? "row " + names[row] : names[row];
      }
    });
    // The first sort is ascending: b, c, a becomes a, b, c, so row 0 is "row a" and row 2 is "row
    // c".
    sorter.sortBy(0);
    assertEquals("a", sorter.getValueAt(0, 0));
    assertEquals("row a", sorter.getValueAt(0, -1));
    assertEquals("row c", sorter.getValueAt(2, -1));
    // Sorting the same column again reverses the order, putting c first.
    sorter.sortBy(0);
    assertEquals("row c", sorter.getValueAt(0, -1));
  }

  @Test
  public void fileFilterAcceptsByExtension() {
    final ExtensionFileFilter filter = new ExtensionFileFilter("har", "HTTP Archive");
    filter.addExtensions(new String[] { "chls" });
    // ".HAR" is accepted, so the extension match ignores case.
    assertTrue(filter.accept(new File("session.HAR")));
    assertTrue(filter.accept(new File("session.chls")));
    assertFalse(filter.accept(new File("session.har.txt")));
    // A file named just "har" has no extension and is rejected.
    assertFalse(filter.accept(new File("har")));
    assertEquals("har", filter.getExtension());
    // The extension list, in the order added, is appended to the description until switched off
    // below.
    assertEquals("HTTP Archive (*.har, *.chls)", filter.getDescription());
    filter.setExtensionListInDescription(false);
    assertEquals("HTTP Archive", filter.getDescription());
  }
}

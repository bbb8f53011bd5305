package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.TreeTableMouseListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

/**
 * A tree table whose rows a double click opens and closes, showing a popup menu made anew for each
 * popup, since the menu's items depend on the clicked row.
 */
public class PopupTreeTable extends JTreeTable {

  public PopupTreeTable(final TreeTableModel model, final Supplier<TransactionViewerPopupMenu> popupMenus) {
    super(model);
    // Opens and closes rows on a double click.
    addMouseListener(new TreeTableMouseListener(2));
    addMouseListener(new MouseAdapter() {
      // Platforms differ in whether a press or a release triggers popups.
      public void mousePressed(final MouseEvent e) {
        // Checking isPopupTrigger on both press and release covers every platform.
        mouseReleased(e);
      }

      public void mouseReleased(final MouseEvent e) {
        if (e.isPopupTrigger()) {
          // The supplier is called on every trigger, so a menu is never reused between popups.
          popupMenus.get().show(e);
        }
      }
    });
  }
}

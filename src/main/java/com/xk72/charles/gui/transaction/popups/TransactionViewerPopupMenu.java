package com.xk72.charles.gui.transaction.popups;

import com.xk72.charles.model.Transaction;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Popup menu of a transaction viewer. A new menu is made for each popup, since prepare adds the
 * items for the clicked place.
 */
public class TransactionViewerPopupMenu extends JPopupMenu {

  protected final Transaction transaction;

  public TransactionViewerPopupMenu(final Transaction transaction) {
    this.transaction = transaction;
  }

  /**
   * Adds the items every transaction viewer offers. Subclasses add theirs and call this.
   *
   * @param e the mouse event that opened the menu
   */
  protected void prepare(final MouseEvent e) {
    add(new AbstractAction("Copy URL") {
      public void actionPerformed(final ActionEvent event) {
        // The copied text is the host key and the file joined with nothing between.
        final StringSelection url = new StringSelection(transaction.getHostKey() + transaction.getFile());
        // The selection is also its own owner, as StringSelection implements ClipboardOwner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(url, url);
      }
    });
  }

  /**
   * Prepares the menu for the event and shows it where the event happened.
   */
  public void show(final MouseEvent e) {
    prepare(e);
    // The coordinates are relative to the event's component, as show takes them.
    show(e.getComponent(), e.getX(), e.getY());
  }
}

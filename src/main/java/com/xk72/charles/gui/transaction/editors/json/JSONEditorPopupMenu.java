/*
 * Builds the right-click menu for the JSON tree editor. prepare finds the row under the mouse,
 * takes that row's JSONNode and its parent, and adds submenus that depend on their kinds: add
 * children to an array or object, insert siblings beside an array element, add fields to the root
 * object, and delete. Each choice is a JSONEditorAction whose doAction edits the node model, and
 * any JSONException it throws is reported through CharlesContext. The inherited transaction
 * options come last, below a separator.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.json.JSONArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONObjectNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONEditorPopupMenu extends TransactionViewerPopupMenu {

  public JSONEditorPopupMenu(final Transaction transaction) {
    super(transaction);
  }

  /**
   * Adds options for editing JSON
   *
   * @param e the mouse event that opened the menu
   */
  @Override
  protected void prepare(MouseEvent e) {
    // Only a table source gets the JSON entries; any other source goes straight to the inherited
    // options.
    Component component = (Component) e.getSource();
    if (component instanceof JTable) {
      JTreeTable table = (JTreeTable) component;
      // The row under the pointer selects the node, and column 0 of that row holds the JSONNode
      // itself.
      int row = table.rowAtPoint(e.getPoint());
      final JSONNode node = (JSONNode) table.getValueAt(row, 0);
      // The parent is null for the root node, so the parent checks below skip the insert and
      // top-level menus for it.
      final JSONNode parent = node.getParent();

      // Allow us to add elements underneath
      if (node instanceof JSONArrayNode) {
        // An array node can gain a child: a JSON null as a placeholder primitive, an empty object
        // or an empty array, each passed to addChild.
        JMenu newMenu = new JMenu("Add element");
        newMenu.add(new JSONEditorAction("New primitive") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONArrayNode) node).addChild(JSONObject.NULL);
          }        
        });
        newMenu.add(new JSONEditorAction("New Object") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONArrayNode) node).addChild(new JSONObject());                        
          }        
        });
        newMenu.add(new JSONEditorAction("New Array") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONArrayNode) node).addChild(new JSONArray());        
          }        
        });
        add(newMenu);      
      } else if (node instanceof JSONObjectNode) {
        // Object nodes get the same three choices, labelled as fields; no key is supplied here, so
        // naming the new field is left to addChild.
        JMenu newMenu = new JMenu("Add field");
        newMenu.add(new JSONEditorAction("New primitive") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONObjectNode) node).addChild(JSONObject.NULL);
          }        
        });
        newMenu.add(new JSONEditorAction("New Object") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONObjectNode) node).addChild(new JSONObject());                        
          }        
        });
        newMenu.add(new JSONEditorAction("New Array") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONObjectNode) node).addChild(new JSONArray());        
          }        
        });
        add(newMenu);      
      }

      // Allow us to insert elements either side within arrays
      if (parent instanceof JSONArrayNode) {
        // Elements of an array can get a sibling on either side; insertBefore and insertAfter act
        // on the node itself rather than on its parent.
        JMenu insertMenu = new JMenu("Insert before");
        insertMenu.add(new JSONEditorAction("New primitive") {
          @Override
          public void doAction(ActionEvent e) {
            node.insertBefore(JSONObject.NULL);
          }        
        });
        insertMenu.add(new JSONEditorAction("New Object") {
          @Override
          public void doAction(ActionEvent e) {
            node.insertBefore(new JSONObject());                        
          }        
        });
        insertMenu.add(new JSONEditorAction("New Array") {
          @Override
          public void doAction(ActionEvent e) {
            node.insertBefore(new JSONArray());        
          }        
        });
        add(insertMenu);      

        JMenu insertAfterMenu = new JMenu("Insert after");
        insertAfterMenu.add(new JSONEditorAction("New primitive") {
          @Override
          public void doAction(ActionEvent e) {
            node.insertAfter(JSONObject.NULL);
          }        
        });
        insertAfterMenu.add(new JSONEditorAction("New Object") {
          @Override
          public void doAction(ActionEvent e) {
            node.insertAfter(new JSONObject());                        
          }        
        });
        insertAfterMenu.add(new JSONEditorAction("New Array") {
          @Override
          public void doAction(ActionEvent e) {
            node.insertAfter(new JSONArray());        
          }        
        });
        add(insertAfterMenu);      
      }

      // Top level item?
      if (parent instanceof JSONObjectNode && parent.getParent() == null) {
        // A direct child of the root object can add a field to that root, so the top level can
        // grow without selecting the root row.
        JMenu rootMenu = new JMenu("Add top-level field");
        rootMenu.add(new JSONEditorAction("New primitive") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONObjectNode) parent).addChild(JSONObject.NULL);
          }        
        });
        rootMenu.add(new JSONEditorAction("New Object") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONObjectNode) parent).addChild(new JSONObject());                        
          }        
        });
        rootMenu.add(new JSONEditorAction("New Array") {
          @Override
          public void doAction(ActionEvent e) {
            ((JSONObjectNode) parent).addChild(new JSONArray());        
          }        
        });
        add(rootMenu);      
      }

      // Allow us to delete
      add(new JSONEditorAction("Delete") {
        @Override
        public void doAction(ActionEvent e) {
          // Delete is offered for every node found in a table, including the root.
          node.delete();
        }        
      });

      // Separate from the base options
      addSeparator();
      
    }
    // Runs for every source, so the base transaction options always appear, after the JSON entries
    // and separator when those were added.
    super.prepare(e);
  }

  /**
   * Wraps a menu action so that subclasses supply doAction, and a JSONException it throws is shown
   * as an error instead of escaping the Swing event handler.
   */
  public static abstract class JSONEditorAction extends AbstractAction {

    public JSONEditorAction(String name) {
      super(name);
    }

    /**
     * Subclasses should implement this instead
     *
     * @param e the triggering event
     * @throws JSONException if the JSON could not be changed
     */
    public abstract void doAction(ActionEvent e);

    public void actionPerformed(ActionEvent e) {
      try {
        doAction(e);
      } catch (JSONException e1) {
        // Only JSONException is caught; any other runtime exception from doAction propagates to
        // the caller.
        CharlesContext.getInstance().error(e1);
      }
    }
  }
}

/*
 * Wraps a Swing tree around a NavigatorTreeModel so that selection can be read and set through
 * Navigator's generic calls. Tree nodes are read as DefaultMutableTreeNode, and each node's user
 * object is the value handed out. Values are mapped back to tree paths through the model's pathOf.
 * Every tree selection event is forwarded to change listeners through fireStateChanged.
 */
package com.xk72.charles.gui.navigator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public abstract class TreeNavigator
        extends Navigator
        implements TreeSelectionListener {

    protected JTree tree;
    private NavigatorTreeModel model;

    public TreeNavigator(NavigatorTreeModel model) {
        tree = new JTree(model.getTreeModel());
        // Registers this navigator under the key that Navigator.forComponent reads.
        tree.putClientProperty("charles.Navigator", this);
        tree.addTreeSelectionListener(this);
        tree.setShowsRootHandles(false);
        // The root is hidden, so its children show as top-level rows.
        tree.setRootVisible(false);
        this.model = model;
    }

    public final Object getModel() {
        return model;
    }

    public final JComponent getComponent() {
        return tree;
    }

    public final Object getValueAt(int x, int y) {
        int row = tree.getRowForLocation(x, y);
        TreePath path = tree.getPathForLocation(x, y);

        // A row other than -1 means a node lies at the point, so the path at the same point leads
        // to that node.
        if (row != -1) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            return (node.getUserObject());
        }
        return null;
    }

    public final List getSelectedValues() {
        TreePath paths[] = tree.getSelectionPaths();
        if (paths != null) {
            List l = new ArrayList();
            DefaultMutableTreeNode node;
            for (TreePath path : paths) {
                if ((node = (DefaultMutableTreeNode) path.getLastPathComponent()) != null) {
                    l.add(node.getUserObject());
                }
            }
            // Both an empty selection and a selection that yields no nodes give null rather than
            // an empty list.
            return l.isEmpty() ? null : l;
        }
        return null;
    }

    public final void selectAtPoint(int x, int y) {
        TreePath path = tree.getPathForLocation(x, y);
        if (!tree.isPathSelected(path)) {
            tree.setSelectionPath(path);
        }
    }

    public final boolean selectValue(Object value) {
        TreePath path = null;
        if ((path = model.pathOf(value)) != null) {
            // Expands the path's ancestors so the node is shown before it is selected and scrolled
            // to.
            tree.makeVisible(path);
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
            return true;
        }
        return false;
    }

    public final boolean selectValues(Object values[]) {
        // Clearing first leaves only the matched values selected. Each match is added and scrolled
        // to in turn, so the last match is the one scrolled to last.
        tree.clearSelection();
        TreePath path = null;
        boolean didSelect = false;
        for (Object value : values) {
            if ((path = model.pathOf(value)) != null) {
                tree.makeVisible(path);
                tree.addSelectionPath(path);
                tree.scrollPathToVisible(path);
                didSelect = true;
            }
        }
        return didSelect;
    }

    public void valueChanged(TreeSelectionEvent event) {
        // Unlike the table version, this makes no adjusting check, so each selection event reaches
        // the change listeners.
        fireStateChanged();
    }
}

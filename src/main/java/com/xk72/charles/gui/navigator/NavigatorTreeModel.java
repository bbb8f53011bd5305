package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The model a TreeNavigator shows: a tree of DefaultMutableTreeNodes whose user objects are the
 * values.
 */
public interface NavigatorTreeModel {

    /**
     * Paths from pathOf must run through this model's nodes.
     */
    TreeModel getTreeModel();

    /**
     * The path to the node holding the value, or null when it is not in the tree.
     */
    TreePath pathOf(Object value);
}

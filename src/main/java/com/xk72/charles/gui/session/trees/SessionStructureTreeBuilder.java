package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.NavigatorTreeModel;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Keeps a Swing tree of a session's hosts, paths and transactions in step with the session. The
 * session's events are applied on the Swing event thread.
 */
public final class SessionStructureTreeBuilder implements NavigatorTreeModel, ModelDescendantListener {
  private final DefaultMutableTreeNode root;
  private final DefaultTreeModel treeModel;
  /**
   * Identity keys: model nodes map to their tree nodes by reference, not by equals.
   */
  private final Map treeNodes = new IdentityHashMap();

  public SessionStructureTreeBuilder(final Session session) {
    root = new DefaultMutableTreeNode(session);
    // nodes that may have children count as folders, so the hidden root is expanded from the start
    treeModel = new DefaultTreeModel(root, true);
    treeNodes.put(session, root);
    // listening first: a node added meanwhile is then seen twice, and added once
    session.addModelDescendantListener(this);
    addChildren(session);
  }

  public TreeModel getTreeModel() {
    return treeModel;
  }

  public TreePath pathOf(final Object value) {
    // Null for a value that has no node in the tree.
    final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treeNodes.get(value);
    return treeNode != null ? new TreePath(treeNode.getPath()) : null;
  }

  private void addChildren(final ModelNode node) {
    final Object[] children;
    // The children are copied under the node's lock and added outside it. The session can then
    // change the list meanwhile without disturbing the loop.
    synchronized (node) {
      children = node.getChildren().toArray();
    }
    for (int i = 0; i < children.length; i++)
      addNode((ModelNode) children[i]);
  }

  private void addNode(final ModelNode node) {
    final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treeNodes.get(node.getParent());
    // When the parent is not in the tree, or the node already is, nothing is done.
    if (parent == null || treeNodes.containsKey(node))
      return;
    // SessionItems are leaves. Every other node may hold children.
    final DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node, !(node instanceof SessionItem));
    treeNodes.put(node, treeNode);
    // Appended as the parent's last child. Its own descendants follow through addChildren.
    treeModel.insertNodeInto(treeNode, parent, parent.getChildCount());
    addChildren(node);
  }

  /**
   * Orders the node's children with the comparator, which compares the session's nodes.
   */
  public void sort(final ModelNode node, final Comparator comparator) {
    final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treeNodes.get(node);
    // A node not in the tree leaves nothing to sort.
    if (treeNode == null)
      return;
    final List children = new ArrayList();
    for (int i = 0; i < treeNode.getChildCount(); i++)
      children.add(treeNode.getChildAt(i));
    // Collections.sort is stable, so children the comparator finds equal keep their current order.
    Collections.sort(children, new Comparator() {
      public int compare(final Object o1, final Object o2) {
        return comparator.compare(((DefaultMutableTreeNode) o1).getUserObject(), ((DefaultMutableTreeNode) o2).getUserObject());
      }
    });
    // Detached and re-added in the new order without per-child events. nodeStructureChanged then
    // makes views reload the whole subtree.
    treeNode.removeAllChildren();
    for (int i = 0; i < children.size(); i++)
      treeNode.add((DefaultMutableTreeNode) children.get(i));
    treeModel.nodeStructureChanged(treeNode);
  }

  public void nodeAdded(final ModelEvent evt) {
    // Events may arrive on any thread. Each is queued to the Swing event thread, where the tree is
    // changed, and they run in order.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        addNode(evt.getSubject());
      }
    });
  }

  public void nodeRemoved(final ModelEvent evt) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The entry is removed first, so a second removal event for the same node finds nothing
        // and does nothing.
        final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treeNodes.remove(evt.getSubject());
        // the descendants of a removed node are already out of the tree with it
        if (treeNode != null && treeNode.getParent() != null && treeNode.getRoot() == root)
          treeModel.removeNodeFromParent(treeNode);
      }
    });
  }

  public void nodeChanged(final ModelEvent evt) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treeNodes.get(evt.getSubject());
        // Only a node in the tree is redrawn.
        if (treeNode != null)
          treeModel.nodeChanged(treeNode);
      }
    });
  }
}

package com.xk72.charles.model;

/**
 * Hands each given node and every node below it to addNode.
 */
public abstract class ModelNodeCollector extends ModelVisitor {

  /**
   * A node given along with one of its ancestors reaches addNode twice.
   */
  public final void addAll(final ModelNode[] nodes) {
    for (int i = 0; i < nodes.length; i++)
      traverse(nodes[i]);
  }

  @Override
  protected final void visit(final ModelNode node) {
    addNode(node);
  }

  protected abstract void addNode(ModelNode node);
}

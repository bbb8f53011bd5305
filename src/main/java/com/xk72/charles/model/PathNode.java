package com.xk72.charles.model;

/**
 * A folder of the session tree, named by one segment of the request path.
 */
public class PathNode extends ModelNode {
  private final String name;

  public PathNode(final String name) {
    this.name = name;
  }

  @Override
  public final String toString() {
    // Session.child matches folders on this text exactly, case included.
    return name;
  }
}

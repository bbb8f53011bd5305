package com.xk72.charles.model;

/**
 * A top-level node of a session, named scheme://host:port.
 */
public final class HostNode extends PathNode {

  /**
   * The name is Transaction.getHostKey, so it always includes the port.
   */
  public HostNode(final String name) {
    super(name);
  }
}

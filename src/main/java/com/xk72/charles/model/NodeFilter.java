/*
 * Decides whether a model node is accepted; each implementation sets the test.
 */
package com.xk72.charles.model;

public interface NodeFilter {

  boolean accept(ModelNode node);
}

package com.xk72.charles.model;

/**
 * A node shown as one row of a session's sequence.
 */
public interface SessionItem extends TimedModelNode {
}

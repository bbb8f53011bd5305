/*
 * A node that gives a start time, which TransactionStartTimeComparator orders by.
 */
package com.xk72.charles.model;

import java.util.Date;

public interface TimedModelNode {

  Date getStartTime();
}

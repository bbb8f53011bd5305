/*
 * Accumulates summary statistics over a set of transactions: counts by outcome, size totals and
 * extremes, timing totals and extremes, DNS/connect/SSL durations, and per-second rates. Nodes
 * arrive through the inherited addAll, called by the array constructor, or through the overridden
 * addNode hook. Non-Transaction nodes are ignored, and each distinct Transaction is folded once
 * into the running fields. Fields start at sentinel values so the first counted value can replace
 * each minimum. The getters only read these running values, so they reflect everything added so
 * far.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFields;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeCollector;
import com.xk72.charles.model.Transaction;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class TransactionStatistics extends ModelNodeCollector {

  /**
   * Transactions already folded in. Both addNode and addTransaction skip any transaction found
   * here, so adding the same one twice changes nothing. Membership follows Transaction's equals
   * and hashCode.
   */
  private final Set uniqueTransactions = new HashSet();

  /**
   * Each counted transaction raises transactionCount and exactly one of the three outcome
   * counters, so success + failed + other equals transactionCount.
   */
  private int transactionCount = 0;
  private int successCount = 0;
  private int otherCount = 0;
  private int failedCount = 0;

  /**
   * Minimums start high (Integer.MAX_VALUE for sizes, held as long) and maximums at 0. If nothing
   * qualifying is added, the getters return these starting values.
   */
  private long minRequestSize = Integer.MAX_VALUE;
  private long maxRequestSize = 0;
  private long minSuccessResponseSize = Integer.MAX_VALUE;
  private long maxSuccessResponseSize = 0;
  private long minSuccessTotalSize = Integer.MAX_VALUE;
  private long maxSuccessTotalSize = 0;

  /**
   * Request and response size totals include every transaction. The Success totals and the four
   * time totals grow only for transactions that pass the success test in addNode.
   */
  private long totalRequestSize = 0;
  private long totalResponseSize = 0;
  private long totalDecodedRequestSize = 0;
  private long totalSuccessResponseSize = 0;
  private long totalSuccessDecodedResponseSize = 0;
  private long totalTransferTime = 0;
  private long totalWaitTime = 0;
  private long totalRequestTime = 0;
  private long totalResponseTime = 0;

  private long minTransferTime = Long.MAX_VALUE;
  private long maxTransferTime = 0;
  private long minWaitTime = Long.MAX_VALUE;
  private long maxWaitTime = 0;

  private long totalDnsDuration = 0;
  private long totalConnectDuration = 0;
  private long totalSslDuration = 0;

  private long minDnsDuration = Long.MAX_VALUE;
  private long minConnectDuration = Long.MAX_VALUE;
  private long minSslDuration = Long.MAX_VALUE;

  private long maxDnsDuration = 0;
  private long maxConnectDuration = 0;
  private long maxSslDuration = 0;

  /**
   * Each count grows exactly when its matching total does, so total divided by count is the mean
   * over the contributing transactions only.
   */
  private int dnsCount = 0;
  private int connectCount = 0;
  private int sslCount = 0;

  private Date firstStartTime = null;
  private Date lastEndTime = null;

  /**
   * Per-second rates, set only in the success branch; minimums stay at Float.MAX_VALUE if nothing
   * succeeds.
   */
  private float minRequestRate = Float.MAX_VALUE;
  private float maxRequestRate = 0.0f;
  private float minResponseRate = Float.MAX_VALUE;
  private float maxResponseRate = 0.0f;
  private float minTransferRate = Float.MAX_VALUE;
  private float maxTransferRate = 0.0f;

  /**
   * Builds the statistics directly from an array by handing it to the inherited addAll.
   */
  public TransactionStatistics(ModelNode[] nodes) {
    this();
    addAll(nodes);
  }

  public TransactionStatistics() {
  }

  private void addNodes(ModelNode[] nodes) {
    addAll(nodes);
  }

  /**
   * Folds one node into the running statistics. Non-Transaction nodes and already-seen
   * transactions return before any counter changes.
   */
  @Override
  protected final void addNode(ModelNode node) {
    if (!(node instanceof Transaction)) {
      return;
    }

    Transaction transaction = (Transaction) node;

    if (uniqueTransactions.contains(transaction)) {
      return;
    }

    uniqueTransactions.add(transaction);

    transactionCount++;

    // A null firstStartTime is always replaced, even by another null, so a later transaction with
    // a start time can still set it. Once it is set, a null start leaves it alone. Example: start
    // times null, 5, then 1 leave 1.
    if (firstStartTime == null || (transaction.getStartTime() != null && transaction.getStartTime().before(firstStartTime))) {
      firstStartTime = transaction.getStartTime();
    }

    // Same rule, mirrored for the latest end time.
    if (lastEndTime == null || (transaction.getEndTime() != null && transaction.getEndTime().after(lastEndTime))) {
      lastEndTime = transaction.getEndTime();
    }

    // This local shadows the field of the same name, which is why the running total is updated
    // through this.
    long totalRequestSize = transaction.getTotalRequestSize();
    if (totalRequestSize < minRequestSize) {
      minRequestSize = totalRequestSize;
    }
    if (totalRequestSize > maxRequestSize) {
      maxRequestSize = totalRequestSize;
    }
    this.totalRequestSize += totalRequestSize;
    this.totalDecodedRequestSize += transaction.getTotalDecodedRequestSize();

    // The response size enters totalResponseSize for every transaction, but it reaches the
    // success-only extremes only if the transaction passes the success test.
    long totalResponseSize = transaction.getTotalResponseSize();
    this.totalResponseSize += totalResponseSize;

    // DNS duration, only counted from 10 upwards
    if (transaction.getDnsDuration() != null) {
      long dnsDuration = transaction.getDnsDuration();
      // A value of 4 is dropped entirely, leaving dnsCount, the total and both extremes unchanged.
      if (dnsDuration >= 10) {
        dnsCount++;
        totalDnsDuration += dnsDuration;
        minDnsDuration = Math.min(minDnsDuration, dnsDuration);
        maxDnsDuration = Math.max(maxDnsDuration, dnsDuration);
      }
    }

    // connect duration
    if (transaction.getConnectDuration() != null) {
      // Unlike DNS, any non-null connect or SSL duration counts, including 0, which then becomes
      // the minimum.
      connectCount++;
      long connectDuration = transaction.getConnectDuration();
      totalConnectDuration += connectDuration;
      minConnectDuration = Math.min(minConnectDuration, connectDuration);
      maxConnectDuration = Math.max(maxConnectDuration, connectDuration);
    }

    // ssl duration
    if (transaction.getSslDuration() != null) {
      sslCount++;
      long sslDuration = transaction.getSslDuration();
      totalSslDuration += sslDuration;
      minSslDuration = Math.min(minSslDuration, sslDuration);
      maxSslDuration = Math.max(maxSslDuration, sslDuration);
    }

    int status = transaction.getStatus();
    // Success needs STATUS_COMPLETE plus start, end and response-begin times. A complete
    // transaction missing any of these skips this branch and is counted by the status tests below.
    if (status == Transaction.STATUS_COMPLETE &&
        transaction.getStartTime() != null &&
        transaction.getEndTime() != null &&
        transaction.getResponseBeginTime() != null) {

      if (totalResponseSize < minSuccessResponseSize) {
        minSuccessResponseSize = totalResponseSize;
      }
      if (totalResponseSize > maxSuccessResponseSize) {
        maxSuccessResponseSize = totalResponseSize;
      }
      // Extremes of request plus response bytes; for example, 200 request and 800 response give
      // 1000, which is checked against both bounds.
      if (totalRequestSize + totalResponseSize < minSuccessTotalSize) {
        minSuccessTotalSize = totalRequestSize + totalResponseSize;
      }
      if (totalRequestSize + totalResponseSize > maxSuccessTotalSize) {
        maxSuccessTotalSize = totalRequestSize + totalResponseSize;
      }
      this.totalSuccessResponseSize += totalResponseSize;
      this.totalSuccessDecodedResponseSize += transaction.getTotalDecodedResponseSize();

      // Each phase time comes from ProtobufFields with 0 passed as the default. All four feed the
      // totals, but only transfer and wait time keep extremes.
      long transferTime = ProtobufFields.getTransferTime(transaction, Long.valueOf(0L));
      long waitTime = ProtobufFields.getWaitTime(transaction, Long.valueOf(0L));
      long requestTime = ProtobufFields.getRequestTime(transaction, Long.valueOf(0L));
      long responseTime = ProtobufFields.getResponseTime(transaction, Long.valueOf(0L));

      this.totalTransferTime += transferTime;
      this.totalWaitTime += waitTime;
      this.totalRequestTime += requestTime;
      this.totalResponseTime += responseTime;

      if (transferTime < minTransferTime) {
        minTransferTime = transferTime;
      }
      if (transferTime > maxTransferTime) {
        maxTransferTime = transferTime;
      }
      if (waitTime < minWaitTime) {
        minWaitTime = waitTime;
      }
      if (waitTime > maxWaitTime) {
        maxWaitTime = waitTime;
      }

      float transferRate;
      // Bytes per second: the time is divided by 1000 before it divides the size, so 3000 bytes
      // over a transferTime of 1500 gives 3000 / 1.5 = 2000. A zero time gives Infinity, which
      // raises the maximum, or NaN when the size is also 0, which fails both comparisons and
      // changes nothing.
      if ((transferRate = (float) (totalRequestSize + totalResponseSize) / ((float) transferTime / 1000.0f)) < minTransferRate) {
        minTransferRate = transferRate;
      }
      if (transferRate > maxTransferRate) {
        maxTransferRate = transferRate;
      }

      float requestRate;
      // Same formula for request bytes over requestTime alone; for example, 500 over 250 gives 500
      // / 0.25 = 2000.
      if ((requestRate = (float) (totalRequestSize) / ((float) requestTime / 1000.0f)) < minRequestRate) {
        minRequestRate = requestRate;
      }
      if (requestRate > maxRequestRate) {
        maxRequestRate = requestRate;
      }

      float responseRate;
      // Response bytes over responseTime, with the same zero-time behaviour as the transfer rate.
      if ((responseRate = (float) (totalResponseSize) / ((float) responseTime / 1000.0f)) < minResponseRate) {
        minResponseRate = responseRate;
      }
      if (responseRate > maxResponseRate) {
        maxResponseRate = responseRate;
      }

      successCount++;

    } else if (status == Transaction.STATUS_FAILED) {
      failedCount++;
    } else {
      otherCount++;
    }

  }

  /**
   * Repeats addNode's accumulation step for step, for a caller that already holds a Transaction,
   * so it has no type check. It shares uniqueTransactions with addNode, so a transaction added
   * through either one is skipped by the other.
   */
  private void addTransaction(Transaction transaction) {
    if (uniqueTransactions.contains(transaction)) {
      return;
    }

    uniqueTransactions.add(transaction);

    transactionCount++;

    if (firstStartTime == null || (transaction.getStartTime() != null && transaction.getStartTime().before(firstStartTime))) {
      firstStartTime = transaction.getStartTime();
    }

    if (lastEndTime == null || (transaction.getEndTime() != null && transaction.getEndTime().after(lastEndTime))) {
      lastEndTime = transaction.getEndTime();
    }

    long totalRequestSize = transaction.getTotalRequestSize();
    if (totalRequestSize < minRequestSize) {
      minRequestSize = totalRequestSize;
    }
    if (totalRequestSize > maxRequestSize) {
      maxRequestSize = totalRequestSize;
    }
    this.totalRequestSize += totalRequestSize;
    this.totalDecodedRequestSize += transaction.getTotalDecodedRequestSize();

    long totalResponseSize = transaction.getTotalResponseSize();
    this.totalResponseSize += totalResponseSize;

    // DNS duration, only counted from 10 upwards
    if (transaction.getDnsDuration() != null) {
      long dnsDuration = transaction.getDnsDuration();
      if (dnsDuration >= 10) {
        dnsCount++;
        totalDnsDuration += dnsDuration;
        minDnsDuration = Math.min(minDnsDuration, dnsDuration);
        maxDnsDuration = Math.max(maxDnsDuration, dnsDuration);
      }
    }

    // connect duration
    if (transaction.getConnectDuration() != null) {
      connectCount++;
      long connectDuration = transaction.getConnectDuration();
      totalConnectDuration += connectDuration;
      minConnectDuration = Math.min(minConnectDuration, connectDuration);
      maxConnectDuration = Math.max(maxConnectDuration, connectDuration);
    }

    // ssl duration
    if (transaction.getSslDuration() != null) {
      sslCount++;
      long sslDuration = transaction.getSslDuration();
      totalSslDuration += sslDuration;
      minSslDuration = Math.min(minSslDuration, sslDuration);
      maxSslDuration = Math.max(maxSslDuration, sslDuration);
    }

    int status = transaction.getStatus();
    if (status == Transaction.STATUS_COMPLETE &&
        transaction.getStartTime() != null &&
        transaction.getEndTime() != null &&
        transaction.getResponseBeginTime() != null) {

      if (totalResponseSize < minSuccessResponseSize) {
        minSuccessResponseSize = totalResponseSize;
      }
      if (totalResponseSize > maxSuccessResponseSize) {
        maxSuccessResponseSize = totalResponseSize;
      }
      if (totalRequestSize + totalResponseSize < minSuccessTotalSize) {
        minSuccessTotalSize = totalRequestSize + totalResponseSize;
      }
      if (totalRequestSize + totalResponseSize > maxSuccessTotalSize) {
        maxSuccessTotalSize = totalRequestSize + totalResponseSize;
      }
      this.totalSuccessResponseSize += totalResponseSize;
      this.totalSuccessDecodedResponseSize += transaction.getTotalDecodedResponseSize();

      long transferTime = ProtobufFields.getTransferTime(transaction, Long.valueOf(0L));
      long waitTime = ProtobufFields.getWaitTime(transaction, Long.valueOf(0L));
      long requestTime = ProtobufFields.getRequestTime(transaction, Long.valueOf(0L));
      long responseTime = ProtobufFields.getResponseTime(transaction, Long.valueOf(0L));

      this.totalTransferTime += transferTime;
      this.totalWaitTime += waitTime;
      this.totalRequestTime += requestTime;
      this.totalResponseTime += responseTime;

      if (transferTime < minTransferTime) {
        minTransferTime = transferTime;
      }
      if (transferTime > maxTransferTime) {
        maxTransferTime = transferTime;
      }
      if (waitTime < minWaitTime) {
        minWaitTime = waitTime;
      }
      if (waitTime > maxWaitTime) {
        maxWaitTime = waitTime;
      }

      float transferRate;
      if ((transferRate = (float) (totalRequestSize + totalResponseSize) / ((float) transferTime / 1000.0f)) < minTransferRate) {
        minTransferRate = transferRate;
      }
      if (transferRate > maxTransferRate) {
        maxTransferRate = transferRate;
      }

      float requestRate;
      if ((requestRate = (float) (totalRequestSize) / ((float) requestTime / 1000.0f)) < minRequestRate) {
        minRequestRate = requestRate;
      }
      if (requestRate > maxRequestRate) {
        maxRequestRate = requestRate;
      }

      float responseRate;
      if ((responseRate = (float) (totalResponseSize) / ((float) responseTime / 1000.0f)) < minResponseRate) {
        minResponseRate = responseRate;
      }
      if (responseRate > maxResponseRate) {
        maxResponseRate = responseRate;
      }

      successCount++;

    } else if (status == Transaction.STATUS_FAILED) {
      failedCount++;
    } else {
      otherCount++;
    }
  }

  public final long getMaxTransferTime() {
    return maxTransferTime;
  }

  public final long getMaxWaitTime() {
    return maxWaitTime;
  }

  public final long getMaxRequestSize() {
    return maxRequestSize;
  }

  public final long getMaxSuccessResponseSize() {
    return maxSuccessResponseSize;
  }

  public final float getMaxResponseRate() {
    return maxResponseRate;
  }

  public final long getMaxSuccessTotalSize() {
    return maxSuccessTotalSize;
  }

  public final float getMaxTransferRate() {
    return maxTransferRate;
  }

  public final Date getLastEndTime() {
    return lastEndTime;
  }

  /**
   * Long.MAX_VALUE if no transaction passed the success test.
   */
  public final long getMinTransferTime() {
    return minTransferTime;
  }

  public final long getMinWaitTime() {
    return minWaitTime;
  }

  /**
   * Integer.MAX_VALUE if no transaction has been added.
   */
  public final long getMinRequestSize() {
    return minRequestSize;
  }

  /**
   * Integer.MAX_VALUE until a transaction passes the success test.
   */
  public final long getMinSuccessResponseSize() {
    return minSuccessResponseSize;
  }

  public final float getMinResponseRate() {
    return minResponseRate;
  }

  public final long getMinSuccessTotalSize() {
    return minSuccessTotalSize;
  }

  /**
   * Float.MAX_VALUE until a successful transaction yields a rate below it.
   */
  public final float getMinTransferRate() {
    return minTransferRate;
  }

  /**
   * Null if nothing was added, or if every start time seen was null.
   */
  public final Date getFirstStartTime() {
    return firstStartTime;
  }

  public final int getTransactionCount() {
    return transactionCount;
  }

  public final int getSuccessCount() {
    return successCount;
  }

  public final int getFailedCount() {
    return failedCount;
  }

  public final int getOtherCount() {
    return otherCount;
  }

  public final long getTotalTransferTime() {
    return totalTransferTime;
  }

  public final long getTotalWaitTime() {
    return totalWaitTime;
  }

  public final long getTotalRequestSize() {
    return totalRequestSize;
  }

  public final long getTotalResponseTime() {
    return totalResponseTime;
  }

  /**
   * Covers every counted transaction, unlike getTotalSuccessResponseSize.
   */
  public final long getTotalResponseSize() {
    return totalResponseSize;
  }

  public final long getTotalDecodedRequestSize() {
    return totalDecodedRequestSize;
  }

  public final long getTotalSuccessDecodedResponseSize() {
    return totalSuccessDecodedResponseSize;
  }

  public final long getTotalSuccessResponseSize() {
    return totalSuccessResponseSize;
  }

  public final long getTotalRequestTime() {
    return totalRequestTime;
  }

  public final float getMinRequestRate() {
    return minRequestRate;
  }

  public final float getMaxRequestRate() {
    return maxRequestRate;
  }

  public final long getTotalDnsDuration() {
    return totalDnsDuration;
  }

  public final long getTotalConnectDuration() {
    return totalConnectDuration;
  }

  /**
   * Long.MAX_VALUE until a DNS duration of at least 10 arrives.
   */
  public final long getMinDnsDuration() {
    return minDnsDuration;
  }

  public final long getMinConnectDuration() {
    return minConnectDuration;
  }

  public final long getMaxDnsDuration() {
    return maxDnsDuration;
  }

  public final long getMaxConnectDuration() {
    return maxConnectDuration;
  }

  /**
   * Only durations of 10 or more count, so this can be below transactionCount even when every
   * transaction carries a DNS duration.
   */
  public final int getDnsCount() {
    return dnsCount;
  }

  public final int getConnectCount() {
    return connectCount;
  }

  public final long getTotalSslDuration() {
    return totalSslDuration;
  }

  /**
   * Long.MAX_VALUE if no transaction had an SSL duration.
   */
  public final long getMinSslDuration() {
    return minSslDuration;
  }

  public final long getMaxSslDuration() {
    return maxSslDuration;
  }

  public final int getSslCount() {
    return sslCount;
  }
}

package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.model.Transaction;

import java.util.Date;

/**
 * The phases of a transaction in milliseconds. Each gives the default when a time it needs is
 * missing.
 */
public final class ProtobufFields {

  private static Long between(final Date from, final Date to, final Long defaultValue) {
    return from != null && to != null ? Long.valueOf(to.getTime() - from.getTime()) : defaultValue;
  }

  /** Start to end. */
  public static Long getDuration(final Transaction t, final Long defaultValue) {
    return between(t.getStartTime(), t.getEndTime(), defaultValue);
  }

  /** Request begin to request complete. */
  public static Long getRequestDuration(final Transaction t, final Long defaultValue) {
    return between(t.getRequestBeginTime(), t.getRequestCompleteTime(), defaultValue);
  }

  /** Response begin to end. */
  public static Long getResponseDuration(final Transaction t, final Long defaultValue) {
    return between(t.getResponseBeginTime(), t.getEndTime(), defaultValue);
  }

  /** Request complete to response begin. */
  public static Long getLatency(final Transaction t, final Long defaultValue) {
    return between(t.getRequestCompleteTime(), t.getResponseBeginTime(), defaultValue);
  }

  public static long getSendDuration(final Transaction t, final long defaultValue) {
    return getRequestDuration(t, defaultValue);
  }

  public static long getWaitDuration(final Transaction t, final long defaultValue) {
    return getLatency(t, defaultValue);
  }

  public static long getReceiveDuration(final Transaction t, final long defaultValue) {
    return getResponseDuration(t, defaultValue);
  }

  public static Long getRequestTime(final Transaction t, final Long defaultValue) {
    return getRequestDuration(t, defaultValue);
  }

  public static Long getResponseTime(final Transaction t, final Long defaultValue) {
    return getResponseDuration(t, defaultValue);
  }

  public static Long getWaitTime(final Transaction t, final Long defaultValue) {
    return getLatency(t, defaultValue);
  }

  /**
   * The time spent moving bytes: sending the request and receiving the response, without the
   * wait between them.
   */
  public static Long getTransferTime(final Transaction t, final Long defaultValue) {
    final Long request = getRequestDuration(t, null);
    final Long response = getResponseDuration(t, null);
    return request != null && response != null ? Long.valueOf(request.longValue() + response.longValue()) : defaultValue;
  }
}

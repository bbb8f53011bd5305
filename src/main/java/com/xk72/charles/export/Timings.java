/*
 * Holds one entry's send, wait and receive durations and turns them into the transaction's phase
 * timestamps. applyTimings first works forward from the request begin time. When the receive
 * duration and the end time are both known, it then works back from the end time and overwrites
 * the forward results. A null duration skips every step that depends on it.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Transaction;

import java.util.Date;

final class Timings {
  private final Long sendTime;
  private final Long waitTime;
  private final Long receiveTime;

  public Timings(Long sendTime, Long waitTime, Long receiveTime) {
    this.sendTime = sendTime;
    this.waitTime = waitTime;
    this.receiveTime = receiveTime;
  }

  /**
   * An example with begin 0, end 100, send 10, wait 50 and receive 20: going forward gives request
   * complete at 10 and response begin at 60. Going back from the end then gives response begin at
   * 80, request complete at 30 and request begin at 20.
   */
  public final void applyTimings(Transaction tx) {
    if (sendTime != null && tx.getRequestBeginTime() != null) {
      tx.setRequestCompleteTime(new Date(tx.getRequestBeginTime().getTime() + sendTime));
    }
    if (waitTime != null && tx.getRequestCompleteTime() != null) {
      tx.setResponseBeginTime(new Date(tx.getRequestCompleteTime().getTime() + waitTime));
    }
    if (receiveTime != null && tx.getEndTime() != null) {
      tx.setResponseBeginTime(new Date(tx.getEndTime().getTime() - receiveTime));
      if (waitTime != null) {
        tx.setRequestCompleteTime(new Date(tx.getResponseBeginTime().getTime() - waitTime));
        if (sendTime != null) {
          tx.setRequestBeginTime(new Date(tx.getRequestCompleteTime().getTime() - sendTime));
        }
      }
    }
  }
}

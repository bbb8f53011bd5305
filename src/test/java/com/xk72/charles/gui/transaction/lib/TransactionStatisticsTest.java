/*
 * Checks TransactionStatistics over a mix of session tree nodes and transactions. tx() sets fixed
 * times so every duration is exact: the request runs from 0 to 100 ms, the response begins at 300
 * ms when flagged, the transaction ends at 500 ms, and each has a 1000-byte body. The status
 * passed in decides which counter a transaction lands in.
 */
package com.xk72.charles.gui.transaction.lib;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.net.URL;
import java.util.Date;

import org.junit.Test;

public class TransactionStatisticsTest {

  /**
   * Adding each transaction to the session places it under the session's tree, so a host node can
   * bring in every transaction below it.
   */
  private static Transaction tx(Session session, int status, boolean responseBegun, Long dns) throws Exception {
    Transaction tx = new Transaction();
    tx.setURL(new URL("http://example.test/a/" + status));
    tx.setStatus(status);
    tx.setStartTime(new Date(0));
    tx.setRequestBeginTime(new Date(0));
    tx.setRequestCompleteTime(new Date(100));
    if (responseBegun)
      tx.setResponseBeginTime(new Date(300));
    tx.setEndTime(new Date(500));
    tx.setDnsDuration(dns);
    tx.setResponseBody(new byte[1000]);
    session.addTransaction(tx);
    return tx;
  }

  @Test
  public void successFailedAndOtherAcrossTheTree() throws Exception {
    Session session = new Session();
    Transaction ok = tx(session, 80, true, null);
    tx(session, 80, false, null);
    tx(session, 90, true, null);
    tx(session, 20, true, null);
    // the host node brings every transaction below it; the repeated one counts once
    TransactionStatistics stats = new TransactionStatistics(new ModelNode[] { (ModelNode) session.getChildren().get(0), ok });
    // Four distinct transactions: the host node supplies all four, and ok, listed again, is not
    // counted twice.
    assertEquals(4, stats.getTransactionCount());
    assertEquals(1, stats.getSuccessCount());
    assertEquals(1, stats.getFailedCount());
    assertEquals(2, stats.getOtherCount());
    // send 100 ms and receive 200 ms, without the 200 ms wait
    assertEquals(300, stats.getTotalTransferTime());
    assertEquals(200, stats.getTotalWaitTime());
    // Only the one transaction counted as success adds its 1000 bytes.
    assertEquals(1000, stats.getTotalSuccessResponseSize());

    // an incomplete transaction without a start time, after one with
    Transaction incomplete = new Transaction();
    incomplete.setURL(new URL("http://example.test/open"));
    stats = new TransactionStatistics(new ModelNode[] { ok, incomplete });
    assertEquals(2, stats.getTransactionCount());
    // The earliest start is ok's Date(0); the incomplete transaction has no start time and does
    // not change it.
    assertEquals(new Date(0), stats.getFirstStartTime());
  }

  @Test
  public void dnsCountsOnlyFromTenMilliseconds() throws Exception {
    Session session = new Session();
    tx(session, 80, true, 9L);
    tx(session, 80, true, 10L);
    tx(session, 80, true, 30L);
    TransactionStatistics stats = new TransactionStatistics(new ModelNode[] { session });
    // 9 ms is under the 10 ms threshold, so only 10 and 30 count, for a total of 40 and a minimum
    // of 10.
    assertEquals(2, stats.getDnsCount());
    assertEquals(40, stats.getTotalDnsDuration());
    assertEquals(10, stats.getMinDnsDuration());
  }
}

/*
 * Tests HitSearcher on a one-transaction session whose response body is "Hello hello, hello" and
 * whose request has an Accept: text/plain header. It checks hit counts for empty text, the case
 * and whole-word options, which parts the where flags pick, and searching through a
 * TransactionReference.
 */
package com.xk72.charles.gui.find;

import static org.junit.Assert.assertEquals;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionReference;
import com.xk72.proxy.Fields;

import java.net.URL;
import java.util.List;

import org.junit.Test;

public class HitSearcherTest {

  /**
   * Fills tx in place and adds it to a new session, so callers can keep using the same
   * Transaction.
   */
  private static Session session(Transaction tx) throws Exception {
    tx.setURL(new URL("http://example.test/x"));
    Fields request = new Fields();
    request.addField("Accept", "text/plain");
    tx.setRequestHeader(request);
    tx.setResponseBody("Hello hello, hello".getBytes("UTF-8"));
    Session session = new Session();
    session.addTransaction(tx);
    return session;
  }

  /**
   * where is a bit mask. Flag 8 selects the response body, and flag 1 selects a part that holds
   * the request's Accept header.
   */
  private static List search(ModelNode root, String text, int where, boolean caseSensitive, boolean wholeWords) {
    SearchOptions options = new SearchOptions();
    options.setText(text);
    options.setWhere(where);
    options.setCaseSensitive(caseSensitive);
    options.setWholeWords(wholeWords);
    return new HitSearcher(options, root).search();
  }

  @Test(timeout = 10000)
  public void caseAndWholeWordRules() throws Exception {
    Session session = session(new Transaction());
    // empty text matches at every index of the 18 characters and at the end
    assertEquals(19, search(session, "", 8, false, false).size());
    // Ignoring case gives three hits at offsets 0, 6 and 13, and matching case keeps the two
    // lowercase ones.
    assertEquals(3, search(session, "hello", 8, false, false).size());
    assertEquals(2, search(session, "hello", 8, true, false).size());
    // "hello," is followed by a comma, which is no word boundary
    List hits = search(session, "hello", 8, false, true);
    assertEquals(2, hits.size());
    // The last hit covers offsets 13 to 18, the final "hello".
    assertEquals("Response Body (13,18)", hits.get(1).toString());
  }

  @Test
  public void whereFlagsPickTheParts() throws Exception {
    Session session = session(new Transaction());
    assertEquals(0, search(session, "text", 8, false, false).size());
    // "text" is found only in the Accept header, so the hit reports flag 1.
    List hits = search(session, "text", 1 | 8, false, false);
    assertEquals(1, hits.size());
    assertEquals(1, ((SearchHit) hits.get(0)).getWhere());
  }

  @Test
  public void referenceIsSearchedThroughItsSourceAndNamedInTheHit() throws Exception {
    Transaction tx = new Transaction();
    session(tx);
    TransactionReference reference = new TransactionReference(tx);
    List hits = search(reference, "World", 8, false, false);
    assertEquals(0, hits.size());
    hits = search(reference, "HELLO", 8, false, true);
    // Case is ignored, so "HELLO" matches, and the two hits come from the source transaction's
    // body.
    assertEquals(2, hits.size());
    // The hit names the reference that was searched, not the source transaction.
    assertEquals(reference, ((SearchHit) hits.get(0)).getNode());
  }
}

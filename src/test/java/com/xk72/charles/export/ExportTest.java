/*
 * Tests session import and export against a bundled sample.har holding two transactions: a GET
 * returning an HTML page and a POST that failed. It checks how the HAR importer files transactions
 * under host and path nodes and rebuilds timings, and that a HAR export re-imports to matching
 * transactions. It also checks the shape of CSV, trace, XML summary and XML session output. A
 * final test drives Timings directly on bare transactions.
 */
package com.xk72.charles.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  static Session sample() throws Exception {
    // Reads sample.har from the test resources beside this class, passing null as the second
    // argument.
    return new HarImporter().read(new File(ExportTest.class.getResource("sample.har").toURI()), null);
  }

  private static String export(Exporter exporter, Session session) throws Exception {
    // Exports into memory and decodes the bytes as UTF-8, so tests can inspect the output as a
    // string.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    exporter.export(session, out);
    return out.toString("UTF-8");
  }

  @Test
  public void harImportFilesTransactionsUnderHostAndPath() throws Exception {
    Session session = sample();
    ModelNode host = (ModelNode) session.getChildren().get(0);
    assertEquals(1, session.getChildren().size());
    assertEquals("http://example.test:80", host.toString());
    ModelNode docs = (ModelNode) host.getChildren().get(0);
    assertEquals("docs", docs.toString());
    Transaction get = (Transaction) docs.getChildren().get(0);
    assertEquals("http://example.test/docs/page.html?q=one", get.toString());
    // The request header is cast to HttpFields to reach the rebuilt request line, which includes
    // the query string.
    assertEquals("GET /docs/page.html?q=one HTTP/1.1", ((com.xk72.proxy.http.HttpFields) get.getRequestHeader()).getFirstLine());
    assertEquals(200, get.getResponseStatus());
    assertEquals("<p>Hello, Hello World</p>", get.getDecodedResponseBodyAsString());
    assertEquals(Long.valueOf(12), get.getDnsDuration());
    // send, wait and receive placed backwards from the end: 150 - 90 = 60, 60 - 50 = 10, 10 - 10 = 0
    long start = get.getStartTime().getTime();
    assertEquals(start + 60, get.getResponseBeginTime().getTime());
    assertEquals(start + 10, get.getRequestCompleteTime().getTime());
    assertEquals(start, get.getRequestBeginTime().getTime());

    // The POST is the second transaction in sorted order.
    Transaction post = (Transaction) SessionTransactions.sorted(session).get(1);
    assertEquals(Transaction.STATUS_FAILED, post.getStatus());
    // The form body is kept as sent, "+" included.
    assertEquals("user=ann+lee", post.getDecodedRequestBodyAsString());
    assertEquals("refused", post.getNotes());
  }

  @Test
  public void harExportReadsBackTheSame() throws Exception {
    File file = tmp.newFile("round.har");
    new HarExporter().exportToFile(sample(), file);
    List again = SessionTransactions.sorted(new HarImporter().read(file, null));
    List first = SessionTransactions.sorted(sample());
    // The two imports give distinct objects, so they are compared field by field in sorted order.
    assertEquals(2, again.size());
    for (int i = 0; i < 2; i++) {
      Transaction a = (Transaction) first.get(i), b = (Transaction) again.get(i);
      assertEquals(a.toString(), b.toString());
      assertEquals(a.getStatus(), b.getStatus());
      assertEquals(a.getStartTime(), b.getStartTime());
      assertEquals(a.getEndTime(), b.getEndTime());
      assertEquals(a.getResponseBeginTime(), b.getResponseBeginTime());
      assertEquals(a.getDecodedRequestBodyAsString(), b.getDecodedRequestBodyAsString());
      assertEquals(a.getDecodedResponseBodyAsString(), b.getDecodedResponseBodyAsString());
    }

    // a body that does not unzip leaves out its text, and the export goes on
    Session broken = new Session();
    Transaction tx = new Transaction();
    tx.setURL(new java.net.URL("http://example.test/zipped"));
    tx.setStartTime(new Date(0));
    tx.setEndTime(new Date(1));
    com.xk72.proxy.Fields headers = new com.xk72.proxy.Fields();
    headers.addField("Content-Type", "application/octet-stream");
    headers.addField("Content-Encoding", "gzip");
    tx.setResponseHeader(headers);
    // Three bytes that are not gzip data, while the header claims gzip encoding.
    tx.setResponseBody(new byte[] { 1, 2, 3 });
    broken.addTransaction(tx);
    String har = export(new HarExporter(), broken);
    // The content object closes right after mimeType, so no text was written, and the export did
    // not throw.
    assertTrue(har, har.contains("\"mimeType\":\"application/octet-stream\"}"));
  }

  @Test
  public void csvHasHeaderAndOneRowEachWithTwentyFiveFields() throws Exception {
    // Rows are split on CRLF: one header row plus one row for each of the two transactions.
    String[] rows = export(new CsvExporter(), sample()).split("\r\n");
    assertEquals(3, rows.length);
    assertTrue(rows[0].startsWith("URL,Status,Response Code,"));
    assertTrue(rows[1].startsWith("http://example.test/docs/page.html?q=one,Complete,200,http,GET,text/html; charset=UTF-8,"));
    // A limit of -1 keeps trailing empty fields, so empty columns still count toward the 25.
    assertEquals(25, rows[1].split(",", -1).length);
  }

  @Test
  public void traceWritesRequestsAndResponsesAsHttpText() throws Exception {
    String trace = export(new TraceExporter(), sample());
    assertTrue(trace.startsWith("GET /docs/page.html?q=one HTTP/1.1\r\nHost: example.test\r\n"));
    assertTrue(trace.contains("HTTP/1.1 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\n"));
    // A blank line separates the response headers from the body text.
    assertTrue(trace.contains("\r\n\r\n<p>Hello, Hello World</p>"));
    assertTrue(trace.contains("POST /form HTTP/1.1\r\n"));
  }

  /**
   * Checks that the root element is session and collects every transaction element in document
   * order.
   */
  private static Element[] parse(String xml) throws Exception {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    assertEquals("session", doc.getDocumentElement().getTagName());
    org.w3c.dom.NodeList list = doc.getElementsByTagName("transaction");
    Element[] elements = new Element[list.getLength()];
    for (int i = 0; i < elements.length; i++)
      elements[i] = (Element) list.item(i);
    return elements;
  }

  @Test
  public void xmlSummaryHasAnElementPerTransaction() throws Exception {
    Element[] tx = parse(export(new XmlSummaryExporter(), sample()));
    assertEquals(2, tx.length);
    assertEquals("http://example.test/docs/page.html?q=one", tx[0].getAttribute("url"));
    assertEquals("200", tx[0].getAttribute("responseCode"));
    // 150 ms, the same total that the timing assertions in the first test place the phases
    // against.
    assertEquals("150", tx[0].getAttribute("duration"));
    assertEquals("Failed", tx[1].getAttribute("status"));
    // The summary carries attributes only, with no headers elements.
    assertEquals(0, tx[0].getElementsByTagName("headers").getLength());
  }

  @Test
  public void xmlSessionHoldsHeadersAndBodies() throws Exception {
    Element[] tx = parse(export(new XmlSessionExporter(), sample()));
    Element response = (Element) tx[0].getElementsByTagName("response").item(0);
    assertEquals("HTTP/1.1 200 OK", ((Element) response.getElementsByTagName("headers").item(0)).getAttribute("firstLine"));
    String body = response.getElementsByTagName("body").item(0).getTextContent();
    // The XML session stores bodies as Base64 text.
    assertEquals("<p>Hello, Hello World</p>", new String(java.util.Base64.getDecoder().decode(body), "UTF-8"));
    assertEquals("refused", tx[1].getElementsByTagName("notes").item(0).getTextContent());
  }

  @Test
  public void timingsWorkForwardThenBackFromTheEnd() {
    Transaction tx = new Transaction();
    tx.setRequestBeginTime(new Date(0));
    // With no end time, the phases are laid forward from the request begin: 0 + 10 = 10 for the
    // request complete, then 10 + 50 = 60 for the response begin.
    new Timings(10L, 50L, null).applyTimings(tx);
    assertEquals(10, tx.getRequestCompleteTime().getTime());
    assertEquals(60, tx.getResponseBeginTime().getTime());

    tx.setEndTime(new Date(1000));
    // With an end of 1000, the phases are laid back from it: 1000 - 100 = 900, 900 - 50 = 850, 850
    // - 10 = 840, and the request begin moves to 840.
    new Timings(10L, 50L, 100L).applyTimings(tx);
    assertEquals(900, tx.getResponseBeginTime().getTime());
    assertEquals(850, tx.getRequestCompleteTime().getTime());
    assertEquals(840, tx.getRequestBeginTime().getTime());

    Transaction none = new Transaction();
    // A transaction with neither begin nor end time gets no phase times.
    new Timings(10L, 50L, 100L).applyTimings(none);
    assertNull(none.getRequestCompleteTime());
  }
}

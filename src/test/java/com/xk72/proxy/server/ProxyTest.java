/*
 * Runs each proxy server type against a real origin, a JDK HttpServer on a free loopback port, and
 * talks to the proxy over raw sockets with hand-written HTTP. Before each test the origin starts
 * and answers with "hello " plus the request URI, or with 32 KiB of zeros for /big. After each
 * test the origin is stopped, and so is any proxy or upstream a test stored in the fields. A test
 * starts a server with start(), sends bytes with exchange() or get(), and checks the reply text.
 * recordingProxy() puts each completed Transaction into the bounded queue, and the test then polls
 * that queue with a timeout. Access control is checked without the network, through fake sockets
 * from clientFrom().
 */
package com.xk72.proxy.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyServerConfiguration;
import com.xk72.proxy.TransactionListener;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import com.xk72.proxy.transparent.TransparentProxyServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ProxyTest {
  private HttpServer origin;
  private int originPort;
  private BaseProxyServer proxy, upstream;
  /**
   * JUnit makes a new instance for each test, so this queue starts empty every time. Its capacity
   * is 10, and add() throws once 10 transactions are waiting.
   */
  private final BlockingQueue recorded = new ArrayBlockingQueue(10);

  @Before
  public void startOrigin() throws Exception {
    origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        // The echoed path and query let a test see which URL reached the origin. For example, a
        // request for /form?a=1 gets back "hello /form?a=1".
        byte[] body = exchange.getRequestURI().getPath().equals("/big") ? new byte[32 * 1024] : ("hello " + exchange.getRequestURI()).getBytes("UTF-8");
        // Passing the exact length makes the JDK server send a Content-Length instead of chunking.
        // The body is then the last thing in the reply, which is what the endsWith checks rely on.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      }
    });
    origin.start();
    originPort = origin.getAddress().getPort();
  }

  @After
  public void stop() throws Exception {
    origin.stop(0);
    if (proxy != null)
      proxy.close();
    if (upstream != null)
      upstream.close();
  }

  private int start(BaseProxyServer server) throws Exception {
    // Binding port 0 asks the OS for a free port. The socket is closed right away so that the
    // proxy can listen on that port.
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    server.listen(port);
    return port;
  }

  /**
   * Sends the request as ISO-8859-1, one byte per char, and reads until the peer closes. The reply
   * only ends when the connection closes. If no data arrives for 10 s, the read throws a
   * SocketTimeoutException and the test fails.
   */
  private static String exchange(int port, String request) throws Exception {
    Socket socket = new Socket("127.0.0.1", port);
    socket.setSoTimeout(10000);
    socket.getOutputStream().write(request.getBytes("ISO-8859-1"));
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    InputStream in = socket.getInputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) != -1; )
      response.write(buf, 0, n);
    socket.close();
    return response.toString("ISO-8859-1");
  }

  private String get(int port, String path) throws Exception {
    // Uses an absolute-form request line, which a forward proxy needs to find the origin. The Host
    // header leaves out the origin's port.
    return exchange(port, "GET http://127.0.0.1:" + originPort + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
  }

  private SslInterceptor recordingProxy() {
    SslInterceptor server = new SslInterceptor();
    server.setTransactionListener(new TransactionListener() {
      public void transactionComplete(Transaction transaction) {
        // The listener is called by the proxy, so the test receives the transaction through this
        // queue, not on its own thread.
        recorded.add(transaction);
      }
    });
    return server;
  }

  @Test
  public void transparentProxyForwardsByHostAndRefusesItself() throws Exception {
    proxy = new TransparentProxyServer();
    int port = start(proxy);
    // An origin-form request line has no host, so the transparent proxy has to take the
    // destination from the Host header.
    String response = exchange(port, "GET /page HTTP/1.1\r\nHost: 127.0.0.1:" + originPort + "\r\nConnection: close\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 200") && response.endsWith("hello /page"));
    // The Host header here names the proxy's own port, and the proxy is expected to refuse with
    // 403.
    response = exchange(port, "GET /page HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 403"));
  }

  @Test
  public void requestIsForwardedAndRecorded() throws Exception {
    int port = start(proxy = recordingProxy());
    // The Host header "x" does not match the URL, so forwarding has to follow the request line.
    // The chunked body is one 3-byte chunk "abc" followed by the zero-length final chunk.
    String response = exchange(port, "POST http://127.0.0.1:" + originPort + "/form?a=1 HTTP/1.1\r\nHost: x\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n3\r\nabc\r\n0\r\n\r\n");
    assertTrue(response, response.endsWith("hello /form?a=1"));
    // Polls for up to 5 s because the transaction may complete after the client has read the
    // reply. A null result would fail the test at the next line.
    Transaction tx = (Transaction) recorded.poll(5, TimeUnit.SECONDS);
    assertEquals(Transaction.STATUS_COMPLETE, tx.getStatus());
    assertEquals("POST", tx.getMethod());
    assertEquals(200, tx.getResponseStatus());
    // "abc" means the transaction stores the request body with the chunk framing removed.
    assertEquals("abc", tx.getDecodedRequestBodyAsString());
    // 15, the length of "hello /form?a=1": 6 for "hello " and 9 for the path and query.
    assertEquals("hello /form?a=1".length(), tx.getResponseSize());
    assertTrue(tx.getClientAddress().isLoopbackAddress());
    assertEquals(InetAddress.getByName("127.0.0.1"), tx.getRemoteAddress());
    assertNotNull(tx.getConnectDuration());
    // assertFalse on before() lets two timestamps be equal. Together with the next line, this
    // checks the order request complete, then response begin, then end.
    assertFalse(tx.getResponseBeginTime().before(tx.getRequestCompleteTime()));
    assertFalse(tx.getEndTime().before(tx.getResponseBeginTime()));
  }

  @Test
  public void unreachableOriginGives502AndAFailedTransaction() throws Exception {
    int port = start(proxy = recordingProxy());
    // A port taken from the OS and then released has nothing listening on it, so the proxy's
    // connect is refused.
    ServerSocket closed = new ServerSocket(0);
    int deadPort = closed.getLocalPort();
    closed.close();
    // This request has no Connection: close, so the test relies on the proxy closing the
    // connection after the 502. Otherwise exchange() would time out.
    String response = exchange(port, "GET http://127.0.0.1:" + deadPort + "/ HTTP/1.1\r\nHost: x\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 502"));
    assertEquals(Transaction.STATUS_FAILED, ((Transaction) recorded.poll(5, TimeUnit.SECONDS)).getStatus());
  }

  @Test
  public void connectTunnelsBytes() throws Exception {
    int port = start(proxy = recordingProxy());
    // The tunnelled plain-HTTP request is written in the same burst as the CONNECT. The reply
    // should be the proxy's own 200 and a blank line, then the origin's reply passed through byte
    // for byte.
    String response = exchange(port, "CONNECT 127.0.0.1:" + originPort + " HTTP/1.1\r\n\r\nGET /tunnelled HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
    assertTrue(response, response.startsWith("HTTP/1.1 200 Connection established\r\n\r\nHTTP/1.1 200"));
    assertTrue(response, response.endsWith("hello /tunnelled"));
  }

  @Test
  public void externalHttpProxyWithAuthentication() throws Exception {
    // The upstream is a recording proxy, so the transaction it logs shows exactly what the front
    // proxy sent to it.
    int upstreamPort = start(upstream = recordingProxy());
    proxy = new SslInterceptor();
    int port = start(proxy);
    ProxyServerConfiguration config = new ProxyServerConfiguration();
    config.setHost("127.0.0.1");
    config.setPort(upstreamPort);
    config.setActive(true);
    config.setRequiresAuthentication(true);
    config.setUsername("ann");
    config.setPassword("secret");
    proxy.setExternalProxy("http", config);
    proxy.setExternalProxyBypass(Arrays.asList(new String[] { "*.example.test" }), false);
    assertTrue(get(port, "/up").endsWith("hello /up"));
    Transaction seen = (Transaction) recorded.poll(5, TimeUnit.SECONDS);
    // Expects the Basic-scheme header for the configured username and password, added by the front
    // proxy.
    assertEquals("Basic YW5uOnNlY3JldA==", seen.getRequestHeader().getField("Proxy-Authorization"));

    // 127.0.0.* matches the origin's host, so the front proxy now goes direct. The upstream
    // records nothing, and the 500 ms poll returns null.
    proxy.setExternalProxyBypass(Arrays.asList(new String[] { "127.0.0.*" }), false);
    assertTrue(get(port, "/direct").endsWith("hello /direct"));
    assertEquals(null, recorded.poll(500, TimeUnit.MILLISECONDS));
  }

  /**
   * Makes an unconnected Socket that reports a chosen client address and writes to the given
   * stream, so acceptConnection can be tested without a connection. The UnknownHostException is
   * rethrown unchecked because getInetAddress() cannot declare it. A literal IP address needs no
   * lookup.
   */
  private static Socket clientFrom(final String address, final OutputStream out) {
    return new Socket() {
      public InetAddress getInetAddress() {
        try {
          return InetAddress.getByName(address);
        } catch (java.net.UnknownHostException e) {
          throw new IllegalStateException(e);
        }
      }

      public OutputStream getOutputStream() {
        return out;
      }
    };
  }

  @Test
  public void accessControlServesLoopbackAndConfiguredRanges() {
    BaseProxyServer server = new SslInterceptor();
    ByteArrayOutputStream refusal = new ByteArrayOutputStream();
    assertTrue(server.acceptConnection(clientFrom("10.2.0.1", refusal)));
    server.setAccessControl(Arrays.asList(new IPRange[] { new IPRange("10.1.0.0/16") }));
    // Loopback is still accepted after a range list is set, even though the list leaves it out.
    assertTrue(server.acceptConnection(clientFrom("127.0.0.1", refusal)));
    assertTrue(server.acceptConnection(clientFrom("10.1.200.3", refusal)));
    // Accepted clients get nothing written to them. Only a refusal produces output.
    assertEquals(0, refusal.size());
    assertFalse(server.acceptConnection(clientFrom("10.2.0.1", refusal)));
    assertTrue(refusal.toString().startsWith("HTTP/1.1 403"));
  }

  @Test
  public void throttlingSlowsResponses() throws Exception {
    int port = start(proxy = new SslInterceptor());
    long start = System.currentTimeMillis();
    get(port, "/big");
    long plain = System.currentTimeMillis() - start;
    proxy.setThrottling(true);
    start = System.currentTimeMillis();
    // The reply is longer than 32768 bytes because the status line and headers come before the 32
    // KiB body.
    assertTrue(get(port, "/big").length() > 32 * 1024);
    long throttled = System.currentTimeMillis() - start;
    // Throttling has to add real delay: at least 1.5 s in total and more than 1 s over the
    // unthrottled fetch of the same 32 KiB.
    assertTrue(plain + " vs " + throttled, throttled >= 1500 && throttled > plain + 1000);
  }
}

/*
 * Integration tests: a headless run in a separate JVM, driven through its proxy port and web
 * interface; the web interface's Basic credential check; and an in-process context checking
 * recording rules, the transaction limit, the unregistered expiry timer and breakpoints. Helpers
 * give a free port, a local origin server answering "origin" to any path, canned transactions, and
 * a fetch through a proxy that returns the body on 200 and the status code otherwise.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.config.RemoteControlConfiguration.RemoteControlUser;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.net.LocationPattern;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContextTest {

  /**
   * A fresh folder per test for config files and process output, removed afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void closeWindows() {
    // later tests expect no window showing
    for (java.awt.Frame frame : java.awt.Frame.getFrames())
      frame.dispose();
  }

  /**
   * Binds port 0 to learn a free port; it is only known to be free when the socket closes.
   */
  private static int freePort() throws Exception {
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    return port;
  }

  private static Transaction transaction(String url) throws Exception {
    Transaction tx = new Transaction();
    tx.setURL(new URL(url));
    tx.setStartTime(new java.util.Date());
    tx.setResponseBody(new byte[100]);
    return tx;
  }

  private static String fetch(Proxy proxy, String url, String authorization) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
    if (authorization != null)
      connection.setRequestProperty("Authorization", authorization);
    // A non-200 status comes back as its number in text, such as "401", so status and body are
    // checked with the same assertEquals.
    if (connection.getResponseCode() != 200)
      return String.valueOf(connection.getResponseCode());
    InputStream in = connection.getInputStream();
    String body = new String(in.readAllBytes(), "UTF-8");
    in.close();
    return body;
  }

  private static HttpServer origin() throws Exception {
    // Loopback on an ephemeral port; tests read the port back from getAddress.
    HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] body = "origin".getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      }
    });
    origin.start();
    return origin;
  }

  @Test
  public void headlessJarRecordsServesTheWebInterfaceAndEndsOnSigterm() throws Exception {
    HttpServer origin = origin();
    int port = freePort();
    File config = tmp.newFile("headless.config");
    // An XMLDecoder document setting proxyPort and enabling remote control with the single user
    // ann, password secret, whose credentials the web interface checks below.
    Files.write(config.toPath(), ("<java class=\"java.beans.XMLDecoder\"><object class=\"com.xk72.charles.config.CharlesConfiguration\">"
        + "<void property=\"proxyPort\"><int>" + port + "</int></void><void property=\"remoteControlConfiguration\">"
        + "<void property=\"enabled\"><boolean>true</boolean></void><void property=\"users\"><void method=\"add\">"
        + "<object class=\"com.xk72.charles.config.RemoteControlConfiguration$RemoteControlUser\"><void property=\"username\"><string>ann</string></void>"
        + "<void property=\"password\"><string>secret</string></void></object></void></void></void></object></java>").getBytes("UTF-8"));
    // Surefire puts the test class path in this property; elsewhere the JVM's own class path lets
    // the child load Main.
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    // Output and errors go to out.txt for the check at the end.
    Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath, "com.xk72.charles.Main",
        "-headless", "-config", config.getPath()).redirectErrorStream(true).redirectOutput(tmp.newFile("out.txt")).start();
    try {
      // Polls the port every 200 ms, for at most 60 s, until the child accepts connections.
      long deadline = System.currentTimeMillis() + 60000;
      while (true) {
        try {
          new Socket("127.0.0.1", port).close();
          break;
        } catch (java.io.IOException e) {
          assertTrue("proxy did not start", System.currentTimeMillis() < deadline);
          Thread.sleep(200);
        }
      }
      Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
      assertEquals("origin", fetch(proxy, "http://127.0.0.1:" + origin.getAddress().getPort() + "/page", null));
      // The control host is answered by the web interface, which refuses a request without
      // credentials with 401.
      assertEquals("401", fetch(proxy, "http://control.charles/", null));
      String page = fetch(proxy, "http://control.charles/", "Basic YW5uOnNlY3JldA==");
      // The session count reflects the one origin request made above.
      assertTrue(page, page.contains("Recording: on") && page.contains("Session: 1 requests"));
    } finally {
      // On Unix destroy sends SIGTERM; the exit code 0 checked after shows the headless run ends
      // cleanly on it.
      process.destroy();
      origin.stop(0);
    }
    assertEquals(0, process.waitFor());
    // the path after -config is not opened as a session file too
    String out = new String(Files.readAllBytes(new File(tmp.getRoot(), "out.txt").toPath()), "UTF-8");
    assertFalse(out, out.contains("Exception"));
  }

  @Test
  public void webInterfaceChecksUsersUnlessAnonymousIsAllowed() {
    RemoteControlConfiguration config = new RemoteControlConfiguration();
    RemoteControlUser user = new RemoteControlUser();
    user.setUsername("ann");
    user.setPassword("secret");
    config.setUsers(Arrays.asList(new Object[] { user }));
    // The user name comes back for a matching Basic header; a wrong password or no header gives
    // null.
    assertEquals("ann", ControlHandler.authenticate("Basic YW5uOnNlY3JldA==", config));
    assertNull(ControlHandler.authenticate("Basic YW5uOndyb25n", config));
    assertNull(ControlHandler.authenticate(null, config));
    config.setAllowAnonymous(true);
    // With anonymous allowed, a missing header gives the empty string, not null, so callers can
    // tell admitted from refused.
    assertEquals("", ControlHandler.authenticate(null, config));
  }

  @Test
  public void startedContextRecordsByTheRulesHoldsAtBreakpointsAndExpiresUnregistered() throws Exception {
    // A path in the temporary folder that is never created.
    System.setProperty("charles.config", new File(tmp.getRoot(), "none.config").getPath());
    CharlesContext context = new CharlesContext();
    context.init();
    context.getConfiguration().setProxyPort(freePort());
    // A made-up name and key are refused, leaving the context unregistered for the expiry check.
    assertFalse(Licence.register("Someone", "ABCD-1234"));
    assertFalse(Licence.isRegistered());
    long before = System.currentTimeMillis();
    context.start();
    // Unregistered, start schedules expiry 30 minutes ahead; measuring from before start allows up
    // to a minute of slack.
    long due = context.expiryTask.scheduledExecutionTime() - before;
    assertTrue(due >= 30 * 60 * 1000L && due < 31 * 60 * 1000L);

    ProxyManager manager = context.getProxyManager();
    RecordingConfiguration rules = context.getConfiguration().getRecordingConfiguration();
    // *.example.test is recorded, ads.example.test ignored, other hosts not recorded, and at most
    // two transactions are kept.
    rules.getRecordHosts().getLocationPatterns().add(new LocationPattern(null, "*.example.test", null, null));
    rules.getIgnoreHosts().getLocationPatterns().add(new LocationPattern(null, "ads.example.test", null, null));
    rules.setMaxTransactions(2);
    // Only /1, /2 and /3 pass the rules; the limit of two drops /1, leaving /2 first.
    manager.transactionComplete(transaction("http://www.example.test/1"));
    manager.transactionComplete(transaction("http://other.test/"));
    manager.transactionComplete(transaction("http://ads.example.test/"));
    manager.transactionComplete(transaction("http://www.example.test/2"));
    manager.transactionComplete(transaction("http://www.example.test/3"));
    List recorded = SessionTransactions.sorted(manager.getSession());
    assertEquals(2, recorded.size());
    assertEquals("http://www.example.test/2", recorded.get(0).toString());

    // With recording off, a matching transaction adds nothing.
    manager.setRecording(false);
    manager.transactionComplete(transaction("http://www.example.test/4"));
    assertEquals(2, SessionTransactions.sorted(manager.getSession()).size());

    // with breakpoints on, each request waits at the dialog over the window for Execute or Abort
    ((BreakpointsTool) context.getTool(BreakpointsTool.class)).setActive(true);
    HttpServer origin = origin();
    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", context.getConfiguration().getProxyPort()));
    String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/held";
    try {
      // Execute lets the held request reach the origin; Abort below makes the proxy answer 403
      // instead. Each join waits until its dialog has been answered.
      Thread answer = SslTest.answer(JOptionPane.class, null, "Execute");
      assertEquals("origin", fetch(proxy, url, null));
      answer.join();
      answer = SslTest.answer(JOptionPane.class, null, "Abort");
      assertEquals("403", fetch(proxy, url, null));
      answer.join();
    } finally {
      origin.stop(0);
      // Stops the proxy that context.start began.
      manager.stop();
    }
  }
}

/*
 * Tests the proxy's TLS interception end to end, using a proxy context with interception on, two
 * local HTTPS origins with self-signed certificates, and raw CONNECT tunnels sent through the
 * proxy. After a first tunnel, later requests accept only the proxy's authority certificate, which
 * is read back from the config folder. The test checks three things in order. An intercepted GET
 * is recorded with its decrypted body. An excluded host pattern leaves the tunnel opaque, so the
 * origin's own certificate reaches the client. A configured PKCS#12 client certificate is
 * presented to an origin that demands one, while a helper thread answers the password dialog.
 */
package com.xk72.charles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.net.LocationPattern;
import com.xk72.proxy.ssl.CertificateAuthority;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SslTest {
  /**
   * These checks accept every chain and name no issuers. The array serves both the origins, which
   * take client certificates without a chain check, and the client requests made while no
   * authority file exists or while a tunnel is excluded.
   */
  private static final TrustManager[] TRUST_ALL = { new X509TrustManager() {
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  } };

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Generates a new 2048-bit RSA key pair and signs its public key with its own private key, using
   * the same name as subject and issuer. It returns a two-element array: index 0 is the private
   * key and index 1 is the certificate. Callers cast by position, so that order must hold.
   */
  private static Object[] selfSigned(String host) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    X500Name name = new X500Name("CN=" + host);
    return new Object[] { keys.getPrivate(), CertificateAuthority.sign(name, keys.getPublic(), name, keys.getPrivate(), host, 2) };
  }

  private static HttpsServer origin(Object[] identity, final boolean needClientAuth) throws Exception {
    final SSLContext context = SSLContext.getInstance("TLS");
    context.init(CertificateAuthority.createKeyManagers((java.security.PrivateKey) identity[0], new Certificate[] { (Certificate) identity[1] }), TRUST_ALL, null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(context) {
      public void configure(HttpsParameters params) {
        // configure is applied to each new connection. With needClientAuth true, a handshake
        // without a client certificate fails; with false, such clients get through and receive the
        // default text.
        SSLParameters parameters = context.getDefaultSSLParameters();
        parameters.setNeedClientAuth(needClientAuth);
        params.setSSLParameters(parameters);
      }
    });
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        String text = "secret body";
        try {
          // getPeerCertificates throws SSLPeerUnverifiedException when the client presented no
          // certificate, which leaves the default text in place.
          text = "client " + ((X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
        } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
          // no client certificate
        }
        byte[] body = text.getBytes("UTF-8");
        // The exact byte length is declared, so the body is complete when the exchange closes.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
      }
    });
    server.start();
    return server;
  }

  /**
   * CONNECTs through the proxy, then GETs / over TLS trusting the given managers.
   */
  private static Object[] get(int proxyPort, int port, TrustManager[] trust) throws Exception {
    Socket socket = new Socket("127.0.0.1", proxyPort);
    socket.setSoTimeout(20000);
    // Only the request line and the blank line are sent. The proxy must reply with a 200 before
    // any TLS bytes travel.
    socket.getOutputStream().write(("CONNECT 127.0.0.1:" + port + " HTTP/1.1\r\n\r\n").getBytes("ISO-8859-1"));
    InputStream in = socket.getInputStream();
    StringBuffer head = new StringBuffer();
    // The reply head is read one byte at a time up to the blank line, so no byte of the TLS
    // handshake that follows is swallowed into a buffer.
    while (!head.toString().endsWith("\r\n\r\n"))
      head.append((char) in.read());
    // The head is used as the assertion message, so a refused tunnel shows the proxy's reply.
    assertTrue(head.toString(), head.toString().startsWith("HTTP/1.1 200"));
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, trust, null);
    // Layers TLS over the already-open tunnel socket. autoClose true makes tls.close() close the
    // underlying socket as well.
    SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(socket, "127.0.0.1", port, true);
    // Connection: close makes the server end the stream after one response, which is what stops
    // the read loop below.
    tls.getOutputStream().write("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
    ByteArrayOutputStream response = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = tls.getInputStream().read(buf)) != -1; )
      response.write(buf, 0, n);
    // Element 0 is the leaf. It is the proxy's certificate when the tunnel is intercepted, and the
    // origin's own when it is excluded.
    Certificate peer = tls.getSession().getPeerCertificates()[0];
    tls.close();
    // Returns the raw response text, status line and headers included, followed by the leaf
    // certificate.
    return new Object[] { response.toString("UTF-8"), peer };
  }

  /**
   * Depth-first search that checks a component before its children. A non-null text also compares
   * the label through a JButton cast, so text may only be given with type JButton.
   */
  private static Component find(Container container, Class type, String text) {
    for (Component c : container.getComponents()) {
      if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
        return c;
      Component found = c instanceof Container ? find((Container) c, type, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * Starts a thread that waits up to 20 seconds for a showing window holding a component of the
   * marker type, types the password into that component unless it is null, and clicks the button.
   */
  static Thread answer(final Class marker, final String password, final String button) {
    Thread answer = new Thread() {
      public void run() {
        // 200 rounds with 100 ms sleeps give the 20 second limit. If no window appears, the thread
        // simply ends, and join in the test still returns.
        for (int i = 0; i < 200; i++) {
          for (final Window w : Window.getWindows()) {
            // Only showing windows are searched, so hidden or disposed dialogs are skipped.
            final Component found = w.isShowing() ? find(w, marker, null) : null;
            if (found != null) {
              try {
                // The components are changed on the Swing event thread. invokeAndWait blocks this
                // thread until the click has run.
                SwingUtilities.invokeAndWait(new Runnable() {
                  public void run() {
                    if (password != null)
                      ((JPasswordField) found).setText(password);
                    ((JButton) find(w, JButton.class, button)).doClick();
                  }
                });
              } catch (Exception e) {
                // A failure inside the event task, for example no button with that label, ends
                // this thread with an IllegalStateException. The test thread does not receive it.
                throw new IllegalStateException(e);
              }
              // Returns after the first answered window, so each thread handles one dialog.
              return;
            }
          }
          try {
            Thread.sleep(100);
          } catch (InterruptedException e) {
            return;
          }
        }
      }
    };
    answer.start();
    return answer;
  }

  @Test
  public void interceptsTunnelsExceptExcludedAndPresentsClientCertificates() throws Exception {
    File dir = tmp.newFolder("config");
    // Places the config file in the temporary folder, so the authority certificate the test reads
    // later is written there too.
    System.setProperty("charles.config", new File(dir, "ssl.config").getPath());
    CharlesContext context = new CharlesContext();
    context.init();
    // Binding port 0 yields a free port number, which is released before the proxy binds it.
    ServerSocket free = new ServerSocket(0);
    int proxyPort = free.getLocalPort();
    free.close();
    context.getConfiguration().setProxyPort(proxyPort);
    context.getConfiguration().setSslInterceptEnabled(true);
    ProxyManager manager = context.getProxyManager();
    manager.start();
    // Recording is switched on so the requests below land in the session inspected later.
    manager.setRecording(true);
    Object[] originIdentity = selfSigned("127.0.0.1");
    HttpsServer plain = origin(originIdentity, false);
    // Both origins use the same host name but different keys. plain lets clients in without a
    // certificate, and strict demands one.
    HttpsServer strict = origin(selfSigned("127.0.0.1"), true);
    try {
      // the first interception makes the authority and writes its certificate beside the config;
      // from then on the client trusts only that certificate
      Object[] response = get(proxyPort, plain.getAddress().getPort(), TRUST_ALL);
      // An in-memory PKCS12 store whose only entry is the authority feeds the default trust
      // manager factory. From here on, the handshake fails unless the proxy's leaf chains to that
      // authority.
      KeyStore trusted = KeyStore.getInstance("PKCS12");
      trusted.load(null, null);
      trusted.setCertificateEntry("authority", CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(new File(dir, "recording-proxy-ca.pem"))));
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(trusted);
      response = get(proxyPort, plain.getAddress().getPort(), tmf.getTrustManagers());
      // endsWith is used because the response text starts with the status line and headers.
      assertTrue((String) response[0], ((String) response[0]).endsWith("secret body"));
      // Gives the proxy time to finish recording before the session is read.
      Thread.sleep(200);
      List recorded = SessionTransactions.sorted(manager.getSession());
      Transaction tx = (Transaction) recorded.get(recorded.size() - 1);
      // An https URL with the origin port shows that the tunnel was opened and the GET itself was
      // recorded.
      assertEquals("https://127.0.0.1:" + plain.getAddress().getPort() + "/", tx.toString());
      assertEquals("secret body", tx.getDecodedResponseBodyAsString());

      // "127.0.0.*" covers the origin host, so the next tunnel is passed through unopened.
      context.getConfiguration().getSslExcludedHosts().add("127.0.0.*");
      // TRUST_ALL is needed because the origin's self-signed certificate does not chain to the
      // authority.
      response = get(proxyPort, plain.getAddress().getPort(), TRUST_ALL);
      // Equality with the origin's own certificate proves the handshake reached the origin
      // directly.
      assertEquals(originIdentity[1], response[1]);
      Thread.sleep(200);
      recorded = SessionTransactions.sorted(manager.getSession());
      // An excluded tunnel is recorded only as its CONNECT.
      assertEquals("CONNECT", ((Transaction) recorded.get(recorded.size() - 1)).getMethod());
      // Cleared so that the client certificate request below is intercepted again.
      context.getConfiguration().getSslExcludedHosts().clear();

      Object[] client = selfSigned("client");
      KeyStore p12 = KeyStore.getInstance("PKCS12");
      p12.load(null, null);
      // The key and the store share the password "secret", which is also the text the answer
      // thread types into the dialog.
      p12.setKeyEntry("client", (java.security.Key) client[0], "secret".toCharArray(), new Certificate[] { (Certificate) client[1] });
      File p12File = tmp.newFile("client.p12");
      FileOutputStream out = new FileOutputStream(p12File);
      p12.store(out, "secret".toCharArray());
      out.close();
      ClientSSLCertificate entry = new ClientSSLCertificate();
      entry.setLocation(new LocationPattern(null, "127.0.0.1", null, null));
      entry.setCertificatePath(p12File.getPath());
      context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().add(entry);
      // Started before the request, so it is already watching when a password dialog shows during
      // the request.
      Thread answer = answer(JPasswordField.class, "secret", "OK");
      response = get(proxyPort, strict.getAddress().getPort(), tmf.getTrustManagers());
      // "client CN=client" shows the strict origin received the configured certificate, while the
      // client still accepted only the authority.
      assertTrue((String) response[0], ((String) response[0]).endsWith("client CN=client"));
      // Returns once the dialog was answered, or after the 20 second wait.
      answer.join();
    } finally {
      // Runs even after a failed assertion, so both origins and the proxy stop and release their
      // ports.
      plain.stop(0);
      strict.stop(0);
      manager.stop();
    }
  }
}

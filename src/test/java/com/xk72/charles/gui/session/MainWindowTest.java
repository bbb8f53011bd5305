/*
 * Tests the main window against one live context started for the whole class. A proxied request
 * must appear in the selected frame's structure tree and sequence table. The find dialog must
 * select its hit on a double click, and the sequence filter and row limit must narrow the table.
 * The clear-others, sort-by-name and save-then-open actions must reshape sessions. Helpers either
 * wait for or run on the Swing event thread, and build transactions with strictly rising start
 * times. The tests share the frame and the configuration, so a test resets a setting it changes.
 */
package com.xk72.charles.gui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.find.FindResultsDialog;
import com.xk72.charles.gui.find.SearchOptions;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.SortByNameAction;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.NodeNameComparator;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainWindowTest {
  private static CharlesContext context;
  /**
   * Read once and incremented for each transaction, so every transaction starts later than the one
   * before and sorted order follows creation order.
   */
  private static long time = System.currentTimeMillis();

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @AfterClass
  public static void closeWindows() {
    // later tests expect no window showing
    for (java.awt.Frame frame : java.awt.Frame.getFrames())
      frame.dispose();
  }

  @BeforeClass
  public static void startContext() throws Exception {
    // Uses the temp file's path with ".none" appended, a different file from the one just created.
    System.setProperty("charles.config", File.createTempFile("window", ".config").getPath() + ".none");
    context = new CharlesContext();
    context.init();
    // Binding port 0 yields a free port number, which is released before the proxy starts on it.
    ServerSocket free = new ServerSocket(0);
    context.getConfiguration().setProxyPort(free.getLocalPort());
    free.close();
    context.start();
  }

  private static void flush() throws Exception {
    // An empty task run with invokeAndWait returns only after every event queued before it has
    // been handled, so posted view updates are in place.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
      }
    });
  }

  /**
   * Runs the test's Swing work on the Swing event thread, and rethrows what it throws.
   */
  private static void onEdt(final java.util.concurrent.Callable work) throws Exception {
    // One-element arrays carry a throwable out of the anonymous Runnable.
    final Exception[] failure = new Exception[1];
    final Error[] error = new Error[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          work.call();
        } catch (Exception e) {
          failure[0] = e;
        } catch (Error e) {
          error[0] = e;
        }
      }
    });
    // Failures are rethrown on the test thread, so JUnit reports AssertionErrors from the event
    // thread as test failures.
    if (failure[0] != null)
      throw failure[0];
    if (error[0] != null)
      throw error[0];
  }

  private static Transaction transaction(Session session, String url, String body) throws Exception {
    Transaction tx = new Transaction();
    tx.setURL(new URL(url));
    tx.setStartTime(new java.util.Date(time++));
    tx.setResponseBody(body.getBytes("UTF-8"));
    session.addTransaction(tx);
    return tx;
  }

  /**
   * Depth-first search that checks each component before its children and returns the first
   * instance of type.
   */
  private static Object find(Container container, Class type) {
    for (int i = 0; i < container.getComponentCount(); i++) {
      if (type.isInstance(container.getComponent(i)))
        return container.getComponent(i);
      if (container.getComponent(i) instanceof Container) {
        Object found = find((Container) container.getComponent(i), type);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  @Test
  public void recordedRequestShowsInStructureAndSequence() throws Exception {
    AbstractSessionFrame frame = (AbstractSessionFrame) CharlesFrame.getInstance().getSelectedFrame();
    // Expects the first frame, bound to the proxy's recording session, to still be the selected
    // one.
    assertEquals("Session 1", frame.getTitle());
    assertSame(context.getProxyManager().getRecordingSession(), frame.getSession());
    HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    origin.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        // A length of 2 matches the "ok" body.
        exchange.sendResponseHeaders(200, 2);
        exchange.getResponseBody().write("ok".getBytes("UTF-8"));
        exchange.close();
      }
    });
    origin.start();
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/seen").openConnection(
        new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", context.getConfiguration().getProxyPort())));
    assertEquals(200, connection.getResponseCode());
    origin.stop(0);
    // The sleep gives the proxy time to record, and flush then drains the view updates.
    Thread.sleep(200);
    flush();
    TreeModel tree = ((JTree) find(frame, JTree.class)).getModel();
    assertEquals(1, tree.getChildCount(tree.getRoot()));
    // The tree's single host node is named by scheme, host and port.
    assertEquals("http://127.0.0.1:" + origin.getAddress().getPort(), tree.getChild(tree.getRoot(), 0).toString());
    JTable table = (JTable) find(frame, JTable.class);
    assertEquals(1, table.getRowCount());
    // Column 2 of the sequence table holds the method.
    assertEquals("GET", table.getValueAt(0, 2));
  }

  @Test
  public void findSelectsTheHitOnDoubleClick() throws Exception {
    final Session session = new Session();
    transaction(session, "http://example.test/a", "nothing here");
    final Transaction wanted = transaction(session, "http://example.test/b", "the needle is here");
    CharlesFrame.getInstance().openSession(session, "Find", null);
    flush();
    onEdt(new java.util.concurrent.Callable() {
      public Object call() {
        SearchOptions options = new SearchOptions();
        options.setText("needle");
        FindResultsDialog dialog = new FindResultsDialog(CharlesFrame.getInstance(), options);
        dialog.search();
        JTable results = (JTable) find(dialog.getContentPane(), JTable.class);
        assertEquals(1, results.getRowCount());
        // A point 2 px inside row 0, column 1.
        java.awt.Rectangle cell = results.getCellRect(0, 1, true);
        // Click count 2 makes this a double click, dispatched straight to the table.
        results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
        // The double click selects the matching transaction in the now-selected frame.
        assertSame(wanted, ((AbstractSessionFrame) CharlesFrame.getInstance().getSelectedFrame()).getSelectedModelNode());
        dialog.dispose();
        return null;
      }
    });
  }

  @Test
  public void sequenceFilterAndMaxRows() throws Exception {
    final Session session = new Session();
    transaction(session, "http://example.test/one", "");
    transaction(session, "http://example.test/two", "");
    transaction(session, "http://other.test/three", "");
    final AbstractSessionFrame frame = CharlesFrame.getInstance().openSession(session, "Sequence", null);
    onEdt(new java.util.concurrent.Callable() {
      public Object call() {
        JTable table = (JTable) find(frame, JTable.class);
        assertEquals(3, table.getRowCount());
        // a right-click below the last row selects nothing and shows no menu
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 3 * table.getRowHeight() + 5, 1, true));
        assertEquals(0, table.getSelectedRowCount());
        // Plain text keeps the two example.test rows.
        frame.filter.setText("example.test");
        assertEquals(2, table.getRowCount());
        context.getConfiguration().getUserInterfaceConfiguration().setBooleanProperty("sequence.filterRegex", true);
        // In regex mode, "t(wo|hree)$" matches ".../two" and ".../three" but not ".../one".
        frame.filter.setText("t(wo|hree)$");
        assertEquals(2, table.getRowCount());
        frame.filter.setText("");
        // applySettings is needed for the new limit to reach the table. With a limit of 1, only
        // the last-added "three" remains.
        context.getConfiguration().getUserInterfaceConfiguration().setIntProperty("sequence.maxTransactions", 1);
        frame.applySettings();
        assertEquals(1, table.getRowCount());
        assertEquals("http://other.test/three", table.getModel().getValueAt(0, -1).toString());
        // Restored to 0 after the check, so other tests sharing the configuration see the earlier
        // value.
        context.getConfiguration().getUserInterfaceConfiguration().setIntProperty("sequence.maxTransactions", 0);
        return null;
      }
    });
  }

  @Test
  public void clearOthersKeepsTheSelectionAndItsAncestors() throws Exception {
    Session session = new Session();
    Transaction kept = transaction(session, "http://example.test/dir/kept", "");
    transaction(session, "http://example.test/dir/gone", "");
    transaction(session, "http://example.test/other/gone", "");
    transaction(session, "http://second.test/stays", "");
    ModelNode dir = kept.getParent();
    // Given the kept transaction and its dir node, the action removes the other transactions on
    // that host, "dir/gone" and "other/gone".
    new ClearOthersAction(new ModelNode[] { kept, dir }).actionPerformed(null);
    // The two left are "kept" and "second.test/stays", with kept first in sorted order.
    assertEquals(2, SessionTransactions.sorted(session).size());
    assertSame(kept, SessionTransactions.sorted(session).get(0));
    // The host keeps only dir, so the "other" path node is gone too.
    assertEquals(1, dir.getParent().getChildren().size());
  }

  @Test
  public void sortByNameOrdersTheTreeChildren() throws Exception {
    Session session = new Session();
    transaction(session, "http://example.test/b", "");
    transaction(session, "http://example.test/C", "");
    transaction(session, "http://example.test/a", "");
    SessionStructureTreeBuilder builder = new SessionStructureTreeBuilder(session);
    ModelNode host = (ModelNode) session.getChildren().get(0);
    // The action sorts the host's children in the builder's tree model.
    new SortByNameAction(host, builder).actionPerformed(null);
    TreeModel tree = builder.getTreeModel();
    Object hostNode = tree.getChild(tree.getRoot(), 0);
    assertEquals("http://example.test/a", tree.getChild(hostNode, 0).toString());
    assertEquals("http://example.test/b", tree.getChild(hostNode, 1).toString());
    // "C" sorts after "a" and "b", so the order ignores case. Plain code-point order would put "C"
    // first.
    assertEquals("http://example.test/C", tree.getChild(hostNode, 2).toString());
  }

  @Test
  public void savedSessionOpensInAFrameOfItsOwn() throws Exception {
    Session session = new Session();
    transaction(session, "http://example.test/saved", "body");
    File file = tmp.newFile("kept.chls");
    // Save then open, after which the opened file's frame becomes the selected one, titled by the
    // file name.
    context.getFileManager().save(session, file);
    context.getFileManager().openFile(file);
    AbstractSessionFrame frame = (AbstractSessionFrame) CharlesFrame.getInstance().getSelectedFrame();
    assertEquals("kept.chls", frame.getTitle());
    Transaction opened = (Transaction) SessionTransactions.sorted(frame.getSession()).get(0);
    assertEquals("http://example.test/saved", opened.toString());
    // 4 is the byte length of the "body" text saved with the transaction.
    assertEquals(4, opened.getResponseSize());
  }
}

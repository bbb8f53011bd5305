/*
 * Exercises the transaction body editors: the multipart tree, the protobuf tree and text editors,
 * and the viewers cache setting. Each test builds a transaction, opens an editor's content on it,
 * edits through the model, the popup menu or the text pane, then commits and parses the body back.
 * Class set-up initialises a context on a temporary config file and writes a descriptor set
 * holding message t.M to a file, and that file's URL goes into each protobuf Content-Type header
 * so the editors can resolve the type. protobuf() writes length-delimited messages and messages()
 * reads them back with the same descriptor for comparison. A local HTTP server counts descriptor
 * fetches to show when downloads are cached.
 */
package com.xk72.charles.gui.transaction.editors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorSet;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtobufBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtobufTreeEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersEditorPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartParser;
import com.xk72.charles.model.Transaction;
import com.xk72.protobuf.DynamicMessageReader;
import com.xk72.proxy.Fields;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BodyEditorsTest {

  /**
   * Separator the protobuf text editor puts between delimited messages; it appears in the expected
   * text and splits the text written back.
   */
  private static final String NEXT = ">--------------------------------next message--------------------------------<\n";

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Written to t.desc in the temporary folder, and also served over HTTP in the cache test.
   */
  private static FileDescriptorSet descriptors;
  /**
   * Descriptor of t.M, used both to build expected messages and to parse committed bodies.
   */
  private static Descriptor type;
  /**
   * file: URL of t.desc, placed in the desc parameter of the Content-Type header.
   */
  private static String descUrl;

  /**
   * A context of its own, and the descriptor of "message M { optional string name = 1; optional int32 count = 2; }" in a file,
   * in a set that also holds a file importing it and a well-known type.
   */
  @BeforeClass
  public static void setUp() throws Exception {
    System.setProperty("charles.config", new File(tmp.getRoot(), "editors.config").getPath());
    new CharlesContext().init();
    final FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("t.proto").setPackage("t")
        .addMessageType(DescriptorProto.newBuilder().setName("M").addField(field("name", 1, FieldDescriptorProto.Type.TYPE_STRING))
            .addField(field("count", 2, FieldDescriptorProto.Type.TYPE_INT32))).build();
    // Built with no dependencies, since t.proto imports nothing.
    type = FileDescriptor.buildFrom(file, new FileDescriptor[0]).findMessageTypeByName("M");
    // u.proto imports t.proto and the Timestamp well-known type, so the set also carries the
    // Timestamp file for those imports to resolve.
    final FileDescriptorProto importing = FileDescriptorProto.newBuilder().setName("u.proto").addDependency("t.proto")
        .addDependency("google/protobuf/timestamp.proto").addMessageType(DescriptorProto.newBuilder().setName("N")
            .addField(field("m", 1, FieldDescriptorProto.Type.TYPE_MESSAGE).toBuilder().setTypeName(".t.M"))
            .addField(field("at", 2, FieldDescriptorProto.Type.TYPE_MESSAGE).toBuilder().setTypeName(".google.protobuf.Timestamp"))).build();
    descriptors = FileDescriptorSet.newBuilder().addFile(com.google.protobuf.TimestampProto.getDescriptor().toProto()).addFile(file)
        .addFile(importing).build();
    final File desc = tmp.newFile("t.desc");
    Files.write(desc.toPath(), descriptors.toByteArray());
    descUrl = desc.toURI().toString();
  }

  /**
   * Every field is declared optional, so an unset field is absent from the message rather than
   * holding a default.
   */
  private static FieldDescriptorProto field(final String name, final int number, final FieldDescriptorProto.Type type) {
    return FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type).setLabel(FieldDescriptorProto.Label.LABEL_OPTIONAL).build();
  }

  /**
   * A count of 0 is left unset instead of set to 0, because DynamicMessage equality tells a field
   * set to 0 from an absent one. message("b", 0) therefore has only name and equals a parsed
   * message that never had a count.
   */
  private static Message message(final String name, final int count) {
    final DynamicMessage.Builder builder = DynamicMessage.newBuilder(type).setField(type.findFieldByName("name"), name);
    return count != 0 ? builder.setField(type.findFieldByName("count"), count).build() : builder.build();
  }

  /** A response of delimited messages of type M described at the URL. */
  private static Transaction protobuf(final String desc, final Message... messages) throws Exception {
    final Transaction transaction = new Transaction();
    final Fields headers = new Fields();
    // The header carries the type name, the descriptor URL and the delimited flag that the editors
    // read to decode the body.
    headers.addField("Content-Type", "application/x-protobuf; messageType=t.M; desc=\"" + desc + "\"; delimited=true");
    transaction.setResponseHeader(headers);
    final ByteArrayOutputStream body = new ByteArrayOutputStream();
    for (final Message message : messages) {
      // writeDelimitedTo prefixes each message with its varint length, which matches
      // delimited=true.
      message.writeDelimitedTo(body);
    }
    transaction.setResponseBody(body.toByteArray());
    return transaction;
  }

  private static List messages(final Transaction transaction) throws Exception {
    return new DynamicMessageReader(type).parseMessages(new ByteArrayInputStream(transaction.getResponseBody()), true);
  }

  /**
   * Editor content wraps its component in a scroll viewport, and the view is the tree table or
   * text pane itself.
   */
  private static Object view(final ViewerContent content) {
    return content.getViewport().getView();
  }

  /** Clicks the popup menu item of the node's row. */
  private static void popup(final JTreeTable table, final Transaction transaction, final Object[] path, final String item) {
    // The node's visible row, so that the synthetic click lands on it.
    final int row = table.getTree().getRowForPath(new TreePath(path));
    // Popup-trigger press one pixel into that row, with y = row × rowHeight + 1; row 2 at a row
    // height of 16 gives y 33.
    final MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, 1, row * table.getRowHeight() + 1, 1, true);
    final ProtocolBuffersEditorPopupMenu menu = new ProtocolBuffersEditorPopupMenu(transaction) {
      {
        // The anonymous subclass calls prepare in its initialiser, so the menu is built for the
        // clicked row before its items are searched.
        prepare(click);
      }
    };
    for (final Component c : menu.getComponents()) {
      if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
        ((JMenuItem) c).doClick(0);
        return;
      }
    }
    // A missing label fails here instead of silently skipping the edit.
    throw new AssertionError("no " + item);
  }

  @Test
  public void multipartEditsAreCommittedWithTheirContentType() throws Exception {
    final Transaction transaction = new Transaction();
    final Fields headers = new Fields();
    headers.addField("Content-Type", "multipart/form-data; boundary=XYZ");
    transaction.setRequestHeader(headers);
    // Two parts: a form field a with value 1, and a file part a.txt of type text/plain containing
    // hello.
    transaction.setRequestBody(("--XYZ\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--XYZ\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\nhello\r\n--XYZ--\r\n").getBytes("UTF-8"));
    final MultipartBodyEditor editor = new MultipartBodyEditor();
    // Column 1 holds the editable value, which is the field value for part 0 and the client file
    // name for part 1.
    final TreeTableModel model = ((JTreeTable) view(editor.createContent(transaction, 0))).getTreeTableModel();
    model.setValueAt("2", model.getChild(model.getRoot(), 0), 1);
    model.setValueAt("b.txt", model.getChild(model.getRoot(), 1), 1);
    // commitEdits rewrites the request body, and it is parsed with the Content-Type the
    // transaction now carries, so the header's boundary must match the rewritten body.
    assertTrue(editor.commitEdits());

    final MultipartParser parser = new MultipartParser(new ByteArrayInputStream(transaction.getRequestBody()), HttpMessageUtils.getContentType(transaction.getRequestHeader()));
    assertEquals("2", parser.get(0).getValue());
    final MultipartAttachment file = (MultipartAttachment) parser.get(1).getValue();
    assertEquals("b.txt", file.getClientFileName());
    // Renaming the file part leaves its content bytes unchanged.
    assertArrayEquals("hello".getBytes("UTF-8"), file.getBytes());
  }

  @Test
  public void protobufTreeAndTextEditsAreCommitted() throws Exception {
    final Transaction transaction = protobuf(descUrl, message("a", 0), message("b", 0));
    final ProtobufTreeEditor tree = new ProtobufTreeEditor();
    // In these tests 0 goes with a request body and 1 with a response body.
    final JTreeTable table = (JTreeTable) view(tree.createContent(transaction, 1));
    final TreeTableModel model = table.getTreeTableModel();
    final ProtobufNode root = (ProtobufNode) model.getRoot();
    final ProtobufNode first = (ProtobufNode) model.getChild(root, 0);
    // Column 2 takes values in protobuf text form, so a string needs its quotes.
    model.setValueAt("\"x\"", model.getChild(first, 0), 2);
    popup(table, transaction, new Object[] {root, first}, "Add Field");
    // Add Field gives the first message its unset count field, shown as the default until a value
    // is set.
    assertEquals("<default> 0", model.getValueAt(model.getChild(first, 1), 2));
    model.setValueAt("7", model.getChild(first, 1), 2);
    // Duplicating the second message inserts a copy, making three messages.
    popup(table, transaction, new Object[] {root, model.getChild(root, 1)}, "Duplicate Message");
    assertTrue(tree.commitEdits());
    // The first message is now x with count 7, and b appears twice with no count, which
    // message("b", 0) matches.
    assertEquals(Arrays.asList(message("x", 7), message("b", 0), message("b", 0)), messages(transaction));

    final ProtobufBodyEditor text = new ProtobufBodyEditor();
    final JEditorPane pane = (JEditorPane) view(text.createContent(transaction, 1));
    // Only set fields are printed, so the b messages show name alone.
    assertEquals("name: \"x\"\ncount: 7\n" + NEXT + "name: \"b\"\n" + NEXT + "name: \"b\"\n", pane.getText());
    // The second message puts both fields on one line, so line breaks are not needed between
    // fields.
    pane.setText("name: \"p\"\n" + NEXT + "name: \"q\" count: 3\n");
    assertTrue(text.commitEdits());
    assertEquals(Arrays.asList(message("p", 0), message("q", 3)), messages(transaction));
  }

  @Test
  public void badProtobufTextKeepsTheEditorOpen() throws Exception {
    final Transaction transaction = protobuf(descUrl, message("a", 1));
    final byte[] body = transaction.getResponseBody();
    final ProtobufBodyEditor editor = new ProtobufBodyEditor();
    ((JEditorPane) view(editor.createContent(transaction, 1))).setText("name: ");
    assertFalse(editor.commitEdits());
    // The failed commit leaves the original body array in place, not a copy.
    assertSame(body, transaction.getResponseBody());
  }

  @Test
  public void viewersCacheSettingReachesLoadModel() throws Exception {
    final AtomicInteger fetches = new AtomicInteger();
    // Port 0 on the loopback address lets the system choose a free port; the handler counts every
    // download of the descriptor.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/t.desc", exchange -> {
      fetches.incrementAndGet();
      // The length goes out with the headers before the body is written.
      exchange.sendResponseHeaders(200, descriptors.toByteArray().length);
      exchange.getResponseBody().write(descriptors.toByteArray());
      exchange.close();
    });
    server.start();
    try {
      final Transaction transaction = protobuf("http://127.0.0.1:" + server.getAddress().getPort() + "/t.desc", message("a", 1));
      final ViewersSettingsPanel panel = new ViewersSettingsPanel();
      // The check box and the timeout field are found by their position in the panel, at 0 and 2.
      final JCheckBox cache = (JCheckBox) panel.getComponent(0);
      final JTextField timeout = (JTextField) panel.getComponent(2);
      cache.setSelected(false);
      // Unchecking the cache disables the timeout field.
      assertFalse(timeout.isEnabled());
      // preSave validates and save stores; && skips save when validation fails.
      assertTrue(panel.preSave() && panel.save());
      new ProtobufTreeEditor().createContent(transaction, 1);
      new ProtobufTreeEditor().createContent(transaction, 1);
      // With caching off, each of the two editors fetches the descriptor again, giving two
      // fetches.
      assertEquals(2, fetches.get());

      cache.setSelected(true);
      timeout.setText("60");
      assertTrue(panel.preSave() && panel.save());
      // A timeout of 60 seconds is stored as 60000 milliseconds.
      assertEquals(60000, ViewersSettingsPanel.getCacheTimeout());
      new ProtobufTreeEditor().createContent(transaction, 1);
      // The count staying at 2 shows that this load, made with caching on, does not fetch the
      // descriptor again.
      assertEquals(2, fetches.get());
    } finally {
      // stop(0) shuts the server at once, even when an assertion failed.
      server.stop(0);
    }
  }
}

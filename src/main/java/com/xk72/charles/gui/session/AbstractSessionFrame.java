/*
 * Builds an internal frame holding a Structure tree and a filterable Sequence table over one
 * session, with a detail area below showing what is selected. A selection change in either view,
 * or switching tabs, rebuilds the detail. For a transaction, this shows request and response as
 * text plus editors chosen by content type, and Save Edits writes the showing editor back. Any
 * change under the session marks it modified, and closing asks confirmClose, which may run save().
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.ExtensionFileFilter;
import com.xk72.charles.gui.lib.FileChooserFactory;
import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.navigator.TableNavigator;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.gui.session.actions.ClearAction;
import com.xk72.charles.gui.session.actions.ClearOthersAction;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.session.actions.SortByNameAction;
import com.xk72.charles.gui.session.cache.NodeSelector;
import com.xk72.charles.gui.session.cache.SequenceNodeCache;
import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.gui.transaction.editors.json.JSONTextEditorViewer;
import com.xk72.charles.gui.transaction.editors.json.JSONTreeEditorViewer;
import com.xk72.charles.gui.transaction.editors.multipart.MultipartBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtobufBodyEditor;
import com.xk72.charles.gui.transaction.editors.protobuf.ProtobufTreeEditor;
import com.xk72.charles.gui.transaction.lib.TransactionStatistics;
import com.xk72.charles.gui.transaction.viewers.json.BodyViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ContentViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufViewer;
import com.xk72.charles.lib.HttpMessageUtils;
import com.xk72.charles.lib.multipart.MultipartParser;
import com.xk72.charles.gui.transaction.lib.TransactionTableCellRenderer;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.NodeFilter;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionReference;
import com.xk72.proxy.Fields;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.TableColumn;

/**
 * A session in the main window: its Structure and Sequence views, and below them the detail of the
 * selected node. A session changed since it was opened or saved is unsaved.
 */
public class AbstractSessionFrame extends JInternalFrame {
  private final Session session;
  /**
   * The file the frame was given, then the file last saved to; it seeds the save dialog.
   */
  private File file;
  /**
   * Set by any node change under the session, cleared only by a successful save().
   */
  private boolean modified;
  private final SessionStructureTreeBuilder builder;
  private final TreeNavigator structure;
  private final SequenceNodeCache sequence;
  private final TableNavigator sequenceNavigator;
  private final JTabbedPane views = new JTabbedPane();
  final JTextField filter = new JTextField(20);
  /** The request and response of a transaction, each as text and in its editors, or the summary of another node. */
  protected final JTabbedPane detail = new JTabbedPane();
  /** The editors showing, by their views. */
  private final Map editors = new IdentityHashMap();
  /**
   * The transaction whose editors are showing; saveEdits writes into it and rebuilds from it.
   */
  private Transaction detailTransaction;

  public AbstractSessionFrame(final Session session, final String title, final File file) {
    super(title, true, true, true, true);
    this.session = session;
    this.file = file;
    builder = new SessionStructureTreeBuilder(session);
    structure = new TreeNavigator(builder) {
    };
    // The selector can run before sequenceNavigator is assigned below, hence the null check; a
    // select then scrolls nothing.
    sequence = new SequenceNodeCache(session, new NodeSelector() {
      public void select(final ModelNode node) {
        // scrolls to a new row when auto scroll is on
        if (sequenceNavigator != null && CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isAutoScroll())
          ((JTable) sequenceNavigator.getComponent()).scrollRectToVisible(((JTable) sequenceNavigator.getComponent()).getCellRect(sequence.indexOf(node), 0, true));
      }
    });
    sequenceNavigator = new TableNavigator(sequence) {
    };
    final JTable table = (JTable) sequenceNavigator.getComponent();
    // Columns are matched by model index, not view position, so the renderers follow their columns
    // even if the view order differs.
    for (int i = 0; i < table.getColumnCount(); i++) {
      final TableColumn column = table.getColumnModel().getColumn(i);
      if (column.getModelIndex() == 0)
        column.setCellRenderer(new TransactionTableCellRenderer() {
          @Override
          public Component getTableCellRendererComponent(final JTable t, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
            // The super call keeps the renderer's other settings for the cell, and only the text
            // is blanked.
            super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, col);
            setText("");
            return this;
          }
        });
      else if (column.getModelIndex() == 4)
        column.setCellRenderer(new TransactionFileNameTableCellRenderer());
    }

    final JPanel sequencePanel = new JPanel(new BorderLayout());
    sequencePanel.add(new JScrollPane(table), BorderLayout.CENTER);
    final JPanel filterPanel = new JPanel(new BorderLayout());
    filterPanel.add(new JLabel("Filter: "), BorderLayout.WEST);
    filterPanel.add(filter, BorderLayout.CENTER);
    sequencePanel.add(filterPanel, BorderLayout.SOUTH);
    views.addTab("Structure", new JScrollPane(structure.getComponent()));
    views.addTab("Sequence", sequencePanel);
    final JPanel detailPanel = new JPanel(new BorderLayout());
    detailPanel.add(detail, BorderLayout.CENTER);
    final JButton saveEdits = new JButton("Save Edits");
    saveEdits.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        saveEdits();
      }
    });
    detailPanel.add(saveEdits, BorderLayout.SOUTH);
    final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, views, detailPanel);
    // Extra height is shared evenly between views and detail; 260 pixels is only the starting
    // divider position.
    split.setResizeWeight(0.5);
    split.setDividerLocation(260);
    getContentPane().add(split);

    final ChangeListener selectionListener = new ChangeListener() {
      public void stateChanged(final ChangeEvent e) {
        showDetail(getSelectedModelNode());
      }
    };
    // The same listener on both views and the tabs means switching tabs shows the detail for the
    // newly visible view's selection.
    structure.addChangeListener(selectionListener);
    sequenceNavigator.addChangeListener(selectionListener);
    views.addChangeListener(selectionListener);
    // Swing raises the popup trigger on press on some platforms and on release on others, so both
    // are checked.
    final MouseAdapter popupListener = new MouseAdapter() {
      @Override
      public void mousePressed(final MouseEvent e) {
        showPopup(e);
      }

      @Override
      public void mouseReleased(final MouseEvent e) {
        showPopup(e);
      }
    };
    structure.getComponent().addMouseListener(popupListener);
    table.addMouseListener(popupListener);
    // Every keystroke re-applies the filter, so a half-typed regular expression reaches
    // applySettings and fails to compile there.
    filter.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(final DocumentEvent e) {
        applySettings();
      }

      public void removeUpdate(final DocumentEvent e) {
        applySettings();
      }

      public void changedUpdate(final DocumentEvent e) {
        applySettings();
      }
    });
    session.addModelDescendantListener(new ModelDescendantListener() {
      public void nodeAdded(final ModelEvent evt) {
        modified = true;
      }

      public void nodeRemoved(final ModelEvent evt) {
        modified = true;
      }

      public void nodeChanged(final ModelEvent evt) {
        modified = true;
      }
    });
    // Closing is routed through confirmClose, and dispose runs only when it allows it.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addInternalFrameListener(new InternalFrameAdapter() {
      @Override
      public void internalFrameClosing(final InternalFrameEvent e) {
        if (confirmClose())
          dispose();
      }
    });
    applySettings();
    // Starts with an empty detail, as nothing is selected yet.
    showDetail(null);
  }

  public Session getSession() {
    return session;
  }

  private Navigator getNavigator() {
    // Tab 0 is Structure, as it is added first; any other index means Sequence.
    return views.getSelectedIndex() == 0 ? structure : sequenceNavigator;
  }

  /**
   * The first node selected in the view showing, or null.
   */
  public ModelNode getSelectedModelNode() {
    final List values = getNavigator().getSelectedValues();
    // Only the first of a multiple selection is shown.
    return values != null ? (ModelNode) values.get(0) : null;
  }

  /**
   * Selects the hit's node and marks the text found in its request or response.
   */
  public void select(final SearchHit hit) {
    // selectValue is false when the node is not in the showing view, and nothing is then marked.
    if (!getNavigator().selectValue(hit.getNode()))
      return;
    // Where values up to 2 go to the Request tab (0), larger ones to Response (1).
    final int tab = hit.getWhere() <= 2 ? 0 : 1;
    // A summary detail has one tab holding a scroll pane, not a JTabbedPane, so no text is marked
    // then.
    if (detail.getTabCount() > tab && detail.getComponentAt(tab) instanceof JTabbedPane) {
      detail.setSelectedIndex(tab);
      final JTabbedPane side = (JTabbedPane) detail.getComponentAt(tab);
      side.setSelectedIndex(0);
      // Tab 0 of each side is the "Text" tab, a JScrollPane around the JTextArea made by textView.
      final JTextArea area = (JTextArea) ((JScrollPane) side.getComponentAt(0)).getViewport().getView();
      // For where 2 or 8 the hit is counted from just past the first blank line: a blank line at
      // 120 gives offset 124, so a hit at 5–9 selects 129–133.
      final int offset = hit.getWhere() == 2 || hit.getWhere() == 8 ? area.getText().indexOf("\r\n\r\n") + 4 : 0;
      area.requestFocusInWindow();
      area.select(offset + hit.getStart(), offset + hit.getEnd());
    }
  }

  /**
   * Applies the sequence settings: the filter (a regular expression when "sequence.filterRegex" is
   * set) and the most rows shown.
   */
  public void applySettings() {
    final UserInterfaceConfiguration ui = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
    final String text = filter.getText();
    Pattern pattern = null;
    try {
      // With the regex setting the text is compiled as typed and case-sensitive; otherwise it
      // matches literally, ignoring case.
      pattern = ui.getBooleanProperty("sequence.filterRegex", false) ? Pattern.compile(text) : Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
    } catch (PatternSyntaxException e) {
      // An invalid expression leaves the current filter and row limit as they were.
      return;
    }
    final Pattern match = pattern;
    // Empty text removes the filter, so every node shows.
    sequence.setFilter(text.length() == 0 ? null : new NodeFilter() {
      public boolean accept(final ModelNode node) {
        // find() matches anywhere in the node's text, not only the whole of it.
        return match.matcher(node.toString()).find();
      }
    });
    // Read on each call with 0 when the property is unset.
    sequence.setMaxSize(ui.getIntProperty("sequence.maxTransactions", 0));
  }

  /**
   * Shows a transaction's request and response, or a summary of the transactions under another
   * node.
   */
  protected void showDetail(final ModelNode node) {
    detail.removeAll();
    final Transaction transaction = node instanceof TransactionReference ? ((TransactionReference) node).getSource() : node instanceof Transaction ? (Transaction) node : null;
    // Cleared with the tabs, so the map only holds views that are showing.
    editors.clear();
    if (transaction != null) {
      // Index 0 is the request and 1 the response; the same index tells each editor which side to
      // load.
      for (int index = 0; index < 2; index++) {
        final JTabbedPane side = new JTabbedPane(JTabbedPane.BOTTOM);
        // The body is passed only when the side has one, so a bodiless message shows just its
        // header text.
        side.addTab("Text", textView(index == 0 ? messageText(transaction.getRequestHeader(), transaction.hasRequestBody() ? transaction.getDecodedRequestBodyAsString() : null)
            : messageText(transaction.getResponseHeader(), transaction.hasResponseBody() ? transaction.getDecodedResponseBodyAsString() : null)));
        final Fields headers = index == 0 ? transaction.getRequestHeader() : transaction.getResponseHeader();
        final String mimeType = headers != null ? HttpMessageUtils.getMimeType(headers) : null;
        // One family of editors per side: JSON by a mime type containing "json", else multipart,
        // else protobuf, else only the Text tab.
        if (mimeType != null && mimeType.indexOf("json") != -1) {
          addEditor(side, "JSON", new JSONTreeEditorViewer(), transaction, index);
          addEditor(side, "JSON Text", new JSONTextEditorViewer(), transaction, index);
        } else if (headers != null && MultipartParser.isMultipart(headers)) {
          addEditor(side, "Multipart", new MultipartBodyEditor(), transaction, index);
        } else if (headers != null && ProtobufViewer.isProtobuf(headers)) {
          addEditor(side, "Protobuf", new ProtobufTreeEditor(), transaction, index);
          addEditor(side, "Protobuf Text", new ProtobufBodyEditor(), transaction, index);
        }
        detail.addTab(index == 0 ? "Request" : "Response", side);
      }
      detailTransaction = transaction;
    } else if (node != null) {
      // Any non-transaction node gets totals over the transactions the statistics count under it.
      final TransactionStatistics stats = new TransactionStatistics(new ModelNode[] { node });
      detail.addTab("Summary", textView("Requests: " + stats.getTransactionCount()
          + "\nCompleted: " + stats.getSuccessCount() + "\nFailed: " + stats.getFailedCount() + "\nIncomplete: " + stats.getOtherCount()
          + "\nFirst request: " + stats.getFirstStartTime() + "\nLast response: " + stats.getLastEndTime()
          + "\nRequests size: " + stats.getTotalRequestSize() + " bytes\nResponses size: " + stats.getTotalResponseSize() + " bytes"
          + "\nTransfer time: " + stats.getTotalTransferTime() + " ms\nWait time: " + stats.getTotalWaitTime() + " ms"
          + "\nDNS lookups: " + stats.getDnsCount() + ", " + stats.getTotalDnsDuration() + " ms\nConnects: " + stats.getConnectCount() + ", " + stats.getTotalConnectDuration() + " ms"));
    }
    // The tabs change while the component may already be visible, so layout and painting are
    // redone.
    detail.revalidate();
    detail.repaint();
  }

  /**
   * Adds a tab with the editor's view of a side: a BodyViewer or a ContentViewer.
   */
  private void addEditor(final JTabbedPane side, final String title, final Object editor, final Transaction transaction, final int index) {
    // Any editor that is not a BodyViewer is treated as a ContentViewer.
    final JComponent view = editor instanceof BodyViewer ? ((BodyViewer) editor).load(transaction, index) : ((ContentViewer) editor).createContent(transaction, index);
    // The view returned is the key that saveEdits later looks up from the selected inner tab.
    editors.put(view, editor);
    side.addTab(title, view);
  }

  /**
   * Writes the edits of the editor showing into the transaction, and shows it again.
   */
  void saveEdits() {
    final Component side = detail.getSelectedComponent();
    // The Text tabs and the summary have no map entry, so the button then does nothing.
    final Object editor = side instanceof JTabbedPane ? editors.get(((JTabbedPane) side).getSelectedComponent()) : null;
    if (editor == null)
      return;
    // Tab indexes are taken before showDetail rebuilds the tabs, then restored; the rebuild gives
    // the same tab order for the same transaction.
    final int tab = detail.getSelectedIndex();
    final int editorTab = ((JTabbedPane) side).getSelectedIndex();
    // The detail is rebuilt only when the editor reports its edits were written.
    if (editor instanceof BodyViewer ? ((BodyViewer) editor).save() : ((ContentViewer) editor).commitEdits()) {
      // Fires the change so other views update; the session listener also marks the session
      // modified.
      detailTransaction.fireNodeChanged();
      showDetail(detailTransaction);
      detail.setSelectedIndex(tab);
      ((JTabbedPane) detail.getSelectedComponent()).setSelectedIndex(editorTab);
    }
  }

  private static String messageText(final Fields header, final String body) {
    // A null header or body gives empty text, so the result is at least "\r\n".
    return (header != null ? header.toString() : "") + "\r\n" + (body != null ? body : "");
  }

  private static JScrollPane textView(final String text) {
    final JTextArea area = new JTextArea(text);
    area.setEditable(false);
    // The caret is set to 0 so the scroll pane opens at the top of the text.
    area.setCaretPosition(0);
    return new JScrollPane(area);
  }

  private void showPopup(final MouseEvent e) {
    if (!e.isPopupTrigger())
      return;
    final Navigator navigator = Navigator.forComponent(e.getComponent());
    // The node under the pointer is selected first so the menu acts on it.
    navigator.selectAtPoint(e.getX(), e.getY());
    final List values = navigator.getSelectedValues();
    if (values == null)
      return;
    // Clear and Clear Others get every selected node, while Sort By Name below takes only the
    // first.
    final ModelNode[] nodes = (ModelNode[]) values.toArray(new ModelNode[values.size()]);
    final JPopupMenu popup = new JPopupMenu();
    popup.add(new ClearAction(nodes));
    popup.add(new ClearOthersAction(nodes));
    // Sort By Name changes the structure builder's order, so it is only offered in the tree.
    if (navigator == structure)
      popup.add(new SortByNameAction(nodes[0], builder));
    popup.addSeparator();
    popup.add(new ExportSessionAction(session));
    popup.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Saves the session as a .chls file the user chooses; false when the user cancels or it fails.
   */
  public boolean save() {
    final JFileChooser chooser = FileChooserFactory.createFileChooser();
    final ExtensionFileFilter chls = new ExtensionFileFilter("chls", "Saved Session");
    chooser.addChoosableFileFilter(chls);
    chooser.setFileFilter(chls);
    // Only a file already ending in .chls is offered as the default name.
    if (file != null && file.getName().endsWith(".chls"))
      chooser.setSelectedFile(file);
    if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
      return false;
    File chosen = chooser.getSelectedFile();
    // A name with no dot gains the extension: "capture" becomes "capture.chls", while
    // "capture.txt" is kept.
    if (chosen.getName().indexOf('.') == -1)
      chosen = new File(chosen.getParentFile(), chosen.getName() + ".chls");
    try {
      CharlesContext.getInstance().getFileManager().save(session, chosen);
    } catch (IOException e) {
      // On failure the file and modified flag stay as they were, so closing still prompts.
      CharlesContext.getInstance().error("Save Failed", e.getMessage());
      return false;
    }
    // After a successful save, the title, file and clean state all follow the chosen file.
    file = chosen;
    modified = false;
    setTitle(chosen.getName());
    return true;
  }

  /**
   * Whether the frame may close: an unsaved session is offered for saving first when "Prompt to
   * Save Sessions" is on.
   */
  public boolean confirmClose() {
    // An unchanged session, or prompting turned off, closes without asking.
    if (!modified || !CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isPromptToSaveSessions())
      return true;
    final Object[] options = { "Save", "Don't Save", "Cancel" };
    final int choice = ExtendedJOptionPane.showOptions(this, "Do you want to save the changes to \"" + getTitle() + "\"?", "Save Session", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    // Save closes only if the save succeeds; Don't Save closes; any other choice, such as Cancel,
    // keeps the frame open.
    return choice == 0 ? save() : choice == 1;
  }
}

/*
 * Drives settings panels as a user would, by typing into fields and table cell editors and then
 * running the dialog's OK path, and checks that the configuration and the program's behaviour
 * change to match. A context is initialised once for the class against a config file in a
 * temporary folder. Every test reads that one shared configuration through config(), so values
 * saved by one test stay in memory for the others. The find helper walks the Swing component tree,
 * and addRow uses it to press Add and reach the open cell editor.
 */
package com.xk72.charles.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ConfigStore;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyServerConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Panels edited and confirmed through SettingsDialog's OK path, ok(), as the OK button runs it.
 */
public class SettingsTest {

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Path handed to the context through the charles.config property; the configuration-file test
   * reloads it from disk to compare with memory.
   */
  private static File configFile;

  @BeforeClass
  public static void context() {
    // The property is set before init so the new context picks up this path inside the temporary
    // folder.
    configFile = new File(tmp.getRoot(), "settings.config");
    System.setProperty("charles.config", configFile.getPath());
    new CharlesContext().init();
  }

  private static CharlesConfiguration config() {
    return CharlesContext.getInstance().getConfiguration();
  }

  /**
   * Depth-first search that checks each component before its children and returns the first match,
   * or null. When text is non-null the match is also compared with the button's text through a
   * JButton cast, so text should only be passed together with JButton.class.
   */
  private static <T extends Component> T find(Container container, Class<T> type, String text) {
    for (Component c : container.getComponents()) {
      if (type.isInstance(c) && (text == null || text.equals(((JButton) c).getText())))
        return type.cast(c);
      T found = c instanceof Container ? find((Container) c, type, text) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  /** Add a row, type the text into the cell editor that Add opens on its first column. */
  private static JTable addRow(SettingsPanel panel, String text) {
    // Add is expected to start editing the new row, and getEditorComponent returns that editor
    // only while editing is active, so the cast below relies on the click having opened it.
    find(panel, JButton.class, "Add").doClick();
    // With a null text, find returns the first JTable under the panel, which is the table that Add
    // edited.
    JTable table = find(panel, JTable.class, null);
    ((JTextField) table.getEditorComponent()).setText(text);
    return table;
  }

  /**
   * Only the URL and start time are set, which is enough for transactionComplete to place the
   * transaction in a session.
   */
  private static Transaction transaction(String url) throws Exception {
    Transaction tx = new Transaction();
    tx.setURL(new URL(url));
    tx.setStartTime(new Date());
    return tx;
  }

  // Saving changes the configuration and what the program does

  @Test
  public void excludedLocationSavedThroughTheDialogIsNoLongerRecorded() throws Exception {
    // Index 2 of the recording panels holds the exclusion table; the row is added with an empty
    // cell, and the host goes into column 1 through the model.
    SettingsPanel[] panels = new RecordingSettingsPanel().getPanels();
    JTable table = addRow(panels[2], "");
    table.setValueAt("ads.example.test", 0, 1);
    // ok() returning true means validation passed and the panels saved; the dialog has no parent
    // window.
    assertTrue(new SettingsDialog(null, panels).ok());

    assertEquals("ads.example.test", config().getRecordingConfiguration().getIgnoreHosts().getLocationPatterns().get(0).toString());
    ProxyManager manager = CharlesContext.getInstance().getProxyManager();
    // Recording must be on before the transactions complete, or neither would reach the session.
    manager.setRecording(true);
    manager.transactionComplete(transaction("http://ads.example.test/banner"));
    manager.transactionComplete(transaction("http://www.example.test/page"));
    List recorded = SessionTransactions.sorted(manager.getSession());
    // One entry left shows the ads host matched the saved pattern and was dropped, while the other
    // host was kept.
    assertEquals(1, recorded.size());
    assertEquals("http://www.example.test/page", recorded.get(0).toString());
  }

  // Validation keeps the dialog open

  @Test
  public void limitsRejectZeroAndEmptyMaxRequestsWhileLimiting() {
    SettingsPanel[] panels = new RecordingSettingsPanel().getPanels();
    RecordingLimitsPanel limits = (RecordingLimitsPanel) panels[0];
    SettingsDialog dialog = new SettingsDialog(null, panels);
    // The max-requests field is enabled, and validated, only while limiting is selected.
    limits.cbLimit.setSelected(true);
    assertTrue(limits.fMaxTransactions.isEnabled());
    for (String text : new String[] { "0", "" }) {
      limits.fMaxTransactions.setText(text);
      // The message is cleared before each try, so the assertion sees only the text that this ok()
      // call wrote.
      dialog.message.setText("");
      assertFalse(dialog.ok());
      assertEquals("Max Requests: Value must be empty or greater than 0.", dialog.message.getText());
    }
    // Both OK attempts failed, so nothing was saved and the configured maximum still reads 0.
    assertEquals(0, config().getRecordingConfiguration().getMaxTransactions());
  }

  // External proxies

  @Test
  public void externalProxiesKeepEachProtocolsEditsAndStoreABadPortAsZero() {
    ExternalProxySettingsPanel panel = new ExternalProxySettingsPanel();
    panel.fProxyHost.setText("web.test");
    panel.fProxyPort.setText("8080");
    // Leaving row 0 stores its host and port, and selecting row 2 loads that protocol's fields,
    // which are empty here.
    panel.protocolsTable.setRowSelectionInterval(2, 2);
    assertEquals("", panel.fProxyHost.getText());
    panel.fProxyHost.setText("socks.test");
    // A non-numeric port is accepted while typing; the final assertions show it is stored as 0.
    panel.fProxyPort.setText("ten");
    // Returning to row 0 reloads its stored values, which shows the first protocol's edits were
    // kept.
    panel.protocolsTable.setRowSelectionInterval(0, 0);
    assertEquals("web.test", panel.fProxyHost.getText());
    assertEquals("8080", panel.fProxyPort.getText());
    // Row 0 is selected at OK, yet the socks values stored when leaving row 2 are saved as well.
    assertTrue(new SettingsDialog(null, panel).ok());

    ProxyServerConfiguration web = config().getExternalProxyConfiguration().getConfiguration("http");
    ProxyServerConfiguration socks = config().getExternalProxyConfiguration().getConfiguration("socks");
    assertEquals("web.test:8080", web.getHost() + ":" + web.getPort());
    assertEquals("socks.test:0", socks.getHost() + ":" + socks.getPort());
  }

  // The configuration file

  @Test
  public void savedConfigurationFileLoadsWithTheSameValues() {
    ACLSettingsPanel panel = new ACLSettingsPanel();
    // The editor is left open holding the typed range, so the range is saved only if the OK path
    // commits that edit.
    addRow(panel, "10.1.0.0/16");
    assertTrue(new SettingsDialog(null, panel).ok());

    assertEquals("[10.1.0.0/16]", config().getAccessControlConfiguration().getIpRanges().toString());
    // ConfigStore.load reads the file apart from the in-memory configuration, so equal strings
    // show the saved file round-trips.
    assertEquals("[10.1.0.0/16]", ConfigStore.load(configFile).getAccessControlConfiguration().getIpRanges().toString());
  }
}

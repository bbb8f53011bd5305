/*
 * Runs Windows-specific paths against one context and one main frame that class set-up creates on
 * the Swing thread. The paths covered are the tray popup's recording toggle, the Firefox proxy
 * manager writing and then removing proxy prefs in each profile's user.js, and DDE execution
 * opening a saved session file in a window. The context uses a configuration path where no file
 * exists and proxy port 18888, which the Firefox prefs then carry.
 */
package com.xk72.charles.win32;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.firefox.FirefoxProxyManager;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.win32.gui.CertificateEntry;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowsPartsTest {

    private static CharlesContext context;
    private static CharlesFrame frame;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void makeWindow() throws Exception {
        // The suffix added to a fresh temporary file name gives a path where no file exists.
        System.setProperty("charles.config", File.createTempFile("windows", ".config").getPath() + ".none");
        context = new CharlesContext();
        context.init();
        context.getConfiguration().setProxyPort(18888);
        // invokeAndWait builds the frame on the event thread and returns only once it exists, so
        // every test can use it.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new CharlesFrame(context);
            }
        });
    }

    @Test
    public void trayRecordingItemStopsAndStartsRecording() throws Exception {
        context.getProxyManager().setRecording(true);
        // Each set-up registers a new icon, and the list's last entry is the one just added.
        CertificateEntry.setUpTrayIcon(frame);
        List icons = WindowsTrayIcon.getIcons();
        List items = ((WindowsTrayIcon) icons.get(icons.size() - 1)).getPopup().getItems();
        // The popup has eleven entries, with the Recording check item first.
        assertEquals(11, items.size());
        TrayIconPopupCheckItem recording = (TrayIconPopupCheckItem) items.get(0);
        assertEquals("&Recording", recording.getText());
        assertTrue(recording.isChecked());
        // A click stops recording and leaves no recording session; a second click starts a new one
        // and checks the item again.
        recording.doClick();
        assertNull(context.getProxyManager().getRecordingSession());
        assertFalse(recording.isChecked());
        recording.doClick();
        assertNotNull(context.getProxyManager().getRecordingSession());
        assertTrue(recording.isChecked());
        CertificateEntry.removeTrayIcon();
        // Removing the icon leaves none registered.
        assertTrue(WindowsTrayIcon.getIcons().isEmpty());
    }

    @Test
    public void firefoxProxyWrittenThenRestored() throws Exception {
        File home = tmp.newFolder("home");
        File firefox = new File(home, ".mozilla/firefox");
        File relative = new File(firefox, "abc.default");
        File absolute = tmp.newFolder("other");
        relative.mkdirs();
        // profiles.ini lists one profile relative to the firefox folder and one by absolute path,
        // so both ways of resolving a profile are used.
        Files.writeString(new File(firefox, "profiles.ini").toPath(), "[Profile0]\nName=default\nIsRelative=1\nPath=abc.default\n\n[Profile1]\nName=other\nIsRelative=0\nPath=" + absolute + "\n");
        File userJs = new File(relative, "user.js");
        // A pref that already exists, which must survive both enabling and disabling.
        Files.writeString(userJs.toPath(), "user_pref(\"browser.startup.page\", 3);\n");
        String oldHome = System.getProperty("user.home");
        // The manager finds profiles under user.home, so pointing that property at the temporary
        // folder keeps the user's own profiles out of reach; finally restores it.
        System.setProperty("user.home", home.getPath());
        try {
            FirefoxProxyManager.setEnabled(true);
            assertTrue(FirefoxProxyManager.isEnabled());
            String written = Files.readString(userJs.toPath());
            assertTrue(written.startsWith("user_pref(\"browser.startup.page\", 3);\n"));
            assertTrue(written.contains("user_pref(\"network.proxy.http\", \"127.0.0.1\");"));
            assertTrue(written.contains("user_pref(\"network.proxy.ssl_port\", 18888);"));
            assertTrue(Files.readString(new File(absolute, "user.js").toPath()).contains("user_pref(\"network.proxy.type\", 1);"));
            FirefoxProxyManager.setEnabled(false);
            assertFalse(FirefoxProxyManager.isEnabled());
            // Disabling returns the relative profile's file to exactly its earlier text, and
            // deletes the user.js that enabling created in the absolute profile.
            assertEquals("user_pref(\"browser.startup.page\", 3);\n", Files.readString(userJs.toPath()));
            assertFalse(new File(absolute, "user.js").exists());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }

    @Test
    public void ddeExecuteOpensSessionInWindow() throws Exception {
        Session session = new Session();
        Transaction tx = new Transaction();
        tx.setURL(new URL("http://127.0.0.1/page"));
        tx.setStartTime(new java.util.Date());
        session.addTransaction(tx);
        File file = tmp.newFile("saved.chls");
        // Saved through the file manager, so DDE execution opens a real session file.
        context.getFileManager().save(session, file);
        Win32DDEManager.execute(file.getPath());
        // An empty task waited on through invokeAndWait lets any work that execute queued on the
        // event thread finish before the frame is inspected.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        AbstractSessionFrame opened = (AbstractSessionFrame) frame.getSelectedFrame();
        // The opened window is titled with the file's name and holds the one saved transaction.
        assertEquals("saved.chls", opened.getTitle());
        assertEquals(1, SessionTransactions.sorted(opened.getSession()).size());
        assertTrue(frame.isVisible());
    }
}

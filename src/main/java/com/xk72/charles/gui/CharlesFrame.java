/*
 * Builds the main Swing window: a JDesktopPane holds AbstractSessionFrame internal frames, and the
 * menu actions act on whichever one is selected. Each proxy toggle is a check box wired both ways.
 * A click sets the state on ProxyManager, BreakpointsTool, WinProxyManager or FirefoxProxyManager,
 * and a CheckListener updates the box when that state changes elsewhere. The constructor stores
 * itself in a static field, so getInstance works only once a frame has been built. openSession
 * moves its work onto the event thread, and SettingsAction reapplies settings to every session
 * frame after OK.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.firefox.FirefoxProxyManager;
import com.xk72.charles.gui.find.FindDialog;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.gui.session.actions.ClearSessionAction;
import com.xk72.charles.gui.session.actions.ExportSessionAction;
import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.ClientSSLCertificatesSettingsPanel;
import com.xk72.charles.gui.settings.ExternalProxySettingsPanel;
import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.RemoteControlSettingsPanel;
import com.xk72.charles.gui.settings.SequenceSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.win32.WinProxyManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * The main window: a desktop of session frames under the File, Edit, Proxy and View menus.
 */
public final class CharlesFrame extends JFrame {
    /**
     * Set by the constructor and never cleared; building a second frame replaces it.
     */
    private static CharlesFrame instance;

    private final CharlesContext context;
    private final JDesktopPane desktop = new JDesktopPane();
    private FindDialog findDialog;
    final JMenu fileMenu = new JMenu("File");
    final JMenu editMenu = new JMenu("Edit");
    final JMenu proxyMenu = new JMenu("Proxy");
    final JMenu viewMenu = new JMenu("View");

    public final Action quitAction = new AbstractAction("Quit") {
        public void actionPerformed(ActionEvent e) {
            context.exit(0, false);
        }
    };

    public CharlesFrame(CharlesContext context) {
        super("Recording Proxy " + context.getVersionName());
        this.context = context;
        instance = this;
        // Closing the window goes through context.exit just as Quit does, instead of letting Swing
        // hide or dispose the frame.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                context.exit(0, false);
            }
        });
        // The desktop pane is the whole content area, so session frames are laid out within the
        // full window.
        setContentPane(desktop);

        fileMenu.add(context.getFileManager().getOpenAction());
        fileMenu.add(context.getFileManager().getImportAction());
        fileMenu.add(new AbstractAction("Save...") {
            public void actionPerformed(ActionEvent e) {
                // Every File action checks the selected frame's type first; with no frame
                // selected, or a frame of another kind, it does nothing.
                if (getSelectedFrame() instanceof AbstractSessionFrame)
                    ((AbstractSessionFrame) getSelectedFrame()).save();
            }
        });
        fileMenu.add(new AbstractAction("Export...") {
            public void actionPerformed(ActionEvent e) {
                if (getSelectedFrame() instanceof AbstractSessionFrame)
                    new ExportSessionAction(((AbstractSessionFrame) getSelectedFrame()).getSession()).actionPerformed(e);
            }
        });
        // clear and getTitle cast or use the selected frame directly; the override below skips the
        // inherited action unless a session frame is selected.
        fileMenu.add(new ClearSessionAction() {
            protected void clear() {
                ((AbstractSessionFrame) getSelectedFrame()).getSession().clear();
            }

            protected String getTitle() {
                return getSelectedFrame().getTitle();
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                if (getSelectedFrame() instanceof AbstractSessionFrame)
                    super.actionPerformed(e);
            }
        });
        fileMenu.addSeparator();
        fileMenu.add(quitAction);

        editMenu.add(new AbstractAction("Find...") {
            public void actionPerformed(ActionEvent e) {
                // The find dialog is built on first use and then reused, so it keeps its state
                // between openings.
                if (findDialog == null)
                    findDialog = new FindDialog(CharlesFrame.this);
                findDialog.setVisible(true);
            }
        });

        final ProxyManager proxyManager = context.getProxyManager();
        // Shown as checked when the proxy manager has a recording session; the listener on
        // "recordingSession" likewise treats a non-null session as checked.
        final JCheckBoxMenuItem recording = new JCheckBoxMenuItem("Recording", proxyManager.getRecordingSession() != null);
        recording.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The click sets the new state; the change event that follows selects the box to
                // the value it already has.
                proxyManager.setRecording(recording.isSelected());
            }
        });
        proxyManager.addPropertyChangeListener("recordingSession", new CheckListener(recording));
        proxyMenu.add(recording);
        final JCheckBoxMenuItem throttling = new JCheckBoxMenuItem("Throttling", proxyManager.isThrottling());
        throttling.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                proxyManager.setThrottling(throttling.isSelected());
            }
        });
        proxyManager.addPropertyChangeListener("throttling", new CheckListener(throttling));
        proxyMenu.add(throttling);
        // The context must hold a BreakpointsTool, since isActive is called on the result with no
        // null check.
        final BreakpointsTool breakpoints = (BreakpointsTool) context.getTool(BreakpointsTool.class);
        final JCheckBoxMenuItem breakpointsItem = new JCheckBoxMenuItem("Breakpoints", breakpoints.isActive());
        breakpointsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                breakpoints.setActive(breakpointsItem.isSelected());
            }
        });
        breakpoints.addToolListener(new CheckListener(breakpointsItem));
        proxyMenu.add(breakpointsItem);
        // The Windows item exists only where WinProxyManager reports itself available, while the
        // Firefox item below is added on every platform.
        if (WinProxyManager.isAvailable()) {
            final JCheckBoxMenuItem windowsProxy = new JCheckBoxMenuItem("Windows Proxy", WinProxyManager.isEnabled());
            windowsProxy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (windowsProxy.isSelected())
                        WinProxyManager.enableProxy(context.getConfiguration().getProxyPort(), -1, null);
                    else
                        WinProxyManager.disableProxy();
                }
            });
            WinProxyManager.addPropertyChangeListener(new CheckListener(windowsProxy));
            proxyMenu.add(windowsProxy);
        }
        final JCheckBoxMenuItem firefoxProxy = new JCheckBoxMenuItem("Mozilla Firefox Proxy", FirefoxProxyManager.isEnabled());
        firefoxProxy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FirefoxProxyManager.setEnabled(firefoxProxy.isSelected());
            }
        });
        FirefoxProxyManager.addPropertyChangeListener(new CheckListener(firefoxProxy));
        proxyMenu.add(firefoxProxy);

        // Each SettingsAction builds its panel only when chosen; Preferences goes under Edit and
        // the other settings items go under Proxy and View.
        editMenu.add(new SettingsAction("Preferences...", PromptsSettingsPanel.class));
        proxyMenu.addSeparator();
        proxyMenu.add(new SettingsAction("Recording Settings...", RecordingSettingsPanel.class));
        proxyMenu.add(new SettingsAction("External Proxy Settings...", ExternalProxySettingsPanel.class));
        proxyMenu.add(new SettingsAction("Access Control Settings...", ACLSettingsPanel.class));
        proxyMenu.add(new SettingsAction("Client SSL Certificates...", ClientSSLCertificatesSettingsPanel.class));
        proxyMenu.add(new SettingsAction("Web Interface Settings...", RemoteControlSettingsPanel.class));
        viewMenu.add(new SettingsAction("Sequence Settings...", SequenceSettingsPanel.class));
        viewMenu.add(new SettingsAction("Viewers Settings...", ViewersSettingsPanel.class));

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(proxyMenu);
        menuBar.add(viewMenu);
        setJMenuBar(menuBar);
        // Starts at 1000 by 750 pixels, placed where the platform chooses.
        setSize(1000, 750);
        setLocationByPlatform(true);
    }

    /**
     * The main window; throws NoCharlesFrameException when there is none.
     */
    public static CharlesFrame getInstance() {
        // Code that may run before the window exists must be ready for NoCharlesFrameException.
        if (instance == null)
            throw new NoCharlesFrameException();
        return instance;
    }

    public static CharlesFrame getFrame() {
        return getInstance();
    }

    public JInternalFrame getSelectedFrame() {
        return desktop.getSelectedFrame();
    }

    /**
     * Shows the session in a frame of its own, on the Swing event thread.
     */
    public AbstractSessionFrame openSession(final Session session, final String title, final File file) {
        // Off the event thread, the method calls itself through invokeAndWait and returns what the
        // nested call produced; the one-slot array lets the inner Runnable hand that frame back.
        if (!SwingUtilities.isEventDispatchThread()) {
            final AbstractSessionFrame[] opened = new AbstractSessionFrame[1];
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        opened[0] = openSession(session, title, file);
                    }
                });
            }
            catch (InterruptedException | InvocationTargetException e) {
                // An interruption, or an exception thrown inside the nested call, becomes an
                // unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
            return opened[0];
        }
        AbstractSessionFrame frame = new AbstractSessionFrame(session, title, file);
        // Added to the desktop before it is shown, maximized and selected; setMaximum and
        // setSelected can each be vetoed, so each has its own catch and the frame stays usable
        // either way.
        desktop.add(frame);
        frame.setVisible(true);
        try {
            frame.setMaximum(true);
        }
        catch (PropertyVetoException e) {
            // stays its own size
        }
        bringToFront(frame);
        return frame;
    }

    public void bringToFront() {
        setVisible(true);
        // Clears only the ICONIFIED bit, so a window that was maximized comes back maximized, e.g.
        // state 7 (maximized and iconified) becomes 6.
        setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
        toFront();
    }

    public void bringToFront(AbstractSessionFrame frame) {
        // The main window is raised first so the internal frame is visible when it is selected.
        bringToFront();
        frame.toFront();
        try {
            frame.setSelected(true);
        }
        catch (PropertyVetoException e) {
            // another frame keeps the focus
        }
    }

    /**
     * Whether the program may quit: each session frame may first offer to save its session.
     */
    public boolean confirmClose() {
        JInternalFrame[] frames = desktop.getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            // Stops at the first frame that refuses, so later frames are never asked; frames of
            // other kinds never block quitting.
            if (frames[i] instanceof AbstractSessionFrame && !((AbstractSessionFrame) frames[i]).confirmClose())
                return false;
        }
        return true;
    }

    /**
     * Opens a settings panel in a SettingsDialog; OK applies the sequence settings to every frame.
     */
    private final class SettingsAction extends AbstractAction {
        /**
         * Instantiated through its no-argument constructor unless it is RecordingSettingsPanel.
         */
        private final Class panelClass;

        SettingsAction(String name, Class panelClass) {
            super(name);
            this.panelClass = panelClass;
        }

        public void actionPerformed(ActionEvent e) {
            SettingsPanel[] panels;
            try {
                // RecordingSettingsPanel is built and asked for getPanels, so one menu item can
                // open several panels. Any other class must be a SettingsPanel with an accessible
                // no-argument constructor.
                panels = panelClass == RecordingSettingsPanel.class ? new RecordingSettingsPanel().getPanels()
                    : new SettingsPanel[] { (SettingsPanel) panelClass.getDeclaredConstructor().newInstance() };
            }
            catch (ReflectiveOperationException ex) {
                // A missing or failing constructor is rethrown unchecked, since the menu has no
                // way to recover.
                throw new IllegalStateException(ex);
            }
            // Cancel, or any result other than OK, returns without touching the open frames.
            if (new SettingsDialog(CharlesFrame.this, panels).showAndWait() != SettingsDialog.OK)
                return;
            // After OK, every session frame reapplies its settings, whichever panel was shown.
            JInternalFrame[] frames = desktop.getAllFrames();
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof AbstractSessionFrame)
                    ((AbstractSessionFrame) frames[i]).applySettings();
            }
        }
    }

    /**
     * Keeps a check box item in step with a boolean property, or with whether it is non-null.
     */
    private static final class CheckListener implements PropertyChangeListener {
        private final JCheckBoxMenuItem item;

        CheckListener(JCheckBoxMenuItem item) {
            this.item = item;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // A Boolean value sets the box directly; any other value counts as checked when
            // non-null, e.g. a new recording session checks Recording and null unchecks it.
            item.setSelected(evt.getNewValue() instanceof Boolean ? ((Boolean) evt.getNewValue()).booleanValue() : evt.getNewValue() != null);
        }
    }
}

package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.gui.transaction.ExceptionFormatter;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.win32.Win32Platform;
import com.xk72.charles.win32.gui.CertificateEntry;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program's one context: its configuration, proxy, files, tools and words.
 */
public class CharlesContext {
    /**
     * Thirty minutes: 30 * 60 * 1000 = 1,800,000 ms, computed as a long.
     */
    private static final long EXPIRY_MILLIS = 30 * 60 * 1000L;
    private static CharlesContext instance;

    private File configFile;
    private CharlesConfiguration configuration;
    private ProxyManager proxyManager;
    private CharlesFileManager fileManager;
    private final Map tools = new HashMap();
    private ResourceBundle bundle;
    ExpiryTask expiryTask;

    public CharlesContext() {
        // The last context built becomes the instance, so getInstance can return it before init
        // has run.
        instance = this;
    }

    /**
     * The one context; when none was made, a default one is made and initialised.
     */
    public static synchronized CharlesContext getInstance() {
        // Synchronized so two first callers cannot both build a default context.
        if (instance == null)
            new CharlesContext().init();
        return instance;
    }

    /**
     * Reads the configuration from the file named by the charles.config property, else from one in
     * the user's home; defaults when there is none.
     */
    public void init() {
        String path = System.getProperty("charles.config");
        // The default file is ".recording-proxy.config" in the user's home directory.
        configFile = path != null ? new File(path) : new File(System.getProperty("user.home"), ".recording-proxy.config");
        configuration = ConfigStore.load(configFile);
        // When load gives null, defaults are used, so the rest of the program never sees a null
        // configuration.
        if (configuration == null)
            configuration = new CharlesConfiguration();
        bundle = ResourceBundle.getBundle("com.xk72.charles.Bundle");
        proxyManager = new ProxyManager(this);
        fileManager = new CharlesFileManager(this);
        // Only the breakpoints tool is registered; getTool gives null for any other type.
        tools.put(BreakpointsTool.class, new BreakpointsTool());
    }

    /**
     * Installs the shutdown and terminate hooks, schedules the expiry of an unregistered copy and
     * starts the proxy recording.
     */
    public void start() {
        Runtime.getRuntime().addShutdownHook(new CleanupThread(this, "Cleanup"));
        ConfigStore.installTerminateHook(new ExitHandler(this));
        if (!Licence.isRegistered()) {
            expiryTask = new ExpiryTask(this);
            // The timer thread is a daemon, so it never keeps the program alive by itself. The
            // task runs once, EXPIRY_MILLIS after start.
            new Timer("Expiry", true).schedule(expiryTask, EXPIRY_MILLIS);
        }
        try {
            proxyManager.start();
        }
        catch (IOException e) {
            // A port that cannot be opened is reported, but start carries on, so recording and the
            // window still come up.
            error("Proxy", "Failed to start the proxy on port " + configuration.getProxyPort() + ": " + e.getMessage());
        }
        proxyManager.setRecording(true);
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                // invokeAndWait makes start return only after the window is built and shown on the
                // event thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        new CharlesFrame(CharlesContext.this).openSession(proxyManager.getSession(), "Session 1", null);
                        CharlesFrame.getInstance().setVisible(true);
                        if (Win32Platform.isSupported()) {
                            CertificateEntry.setUpTrayIcon(CharlesFrame.getInstance());
                            Win32HotkeyUtils.installIfEnabled();
                        }
                    }
                });
            }
            catch (Exception e) {
                error(e);
            }
        }
    }

    /**
     * Ends the program; returns false when the user cancels instead. Unless forced, each unsaved
     * session may first be saved.
     */
    public boolean exit(int status, boolean force) {
        try {
            // confirmClose throws when there is no window, and then the exit goes ahead without
            // asking.
            if (!force && !CharlesFrame.getInstance().confirmClose())
                return false;
        }
        catch (NoCharlesFrameException e) {
            // no window, nothing to ask
        }
        // Shutdown runs before System.exit; any later call to it does nothing.
        ShutdownCoordinator.shutdown();
        // System.exit does not return, so the true below is never returned.
        System.exit(status);
        return true;
    }

    public void error(String message) {
        error("Error", message);
    }

    public void error(Exception e) {
        error("Error", ExceptionFormatter.format(e));
    }

    /**
     * Shows the message in a dialog over the window, or on standard error without one.
     */
    public void error(String title, String message) {
        // Null while no frame is showing, for example when headless or before the window appears.
        Component parent = MainWindow.getFrame();
        if (parent == null)
            System.err.println(title + ": " + message);
        else
            JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public void error(String title, String message, Throwable t) {
        // The throwable's message is added on its own line.
        error(title, message + "\n" + t.getMessage());
    }

    /**
     * The configuration file; the proxy's certificate authority is kept beside it.
     */
    File getConfigFile() {
        return configFile;
    }

    public void saveConfiguration() {
        try {
            new ConfigStore().save(configuration, configFile);
        }
        catch (IOException e) {
            // A failed save is reported, not thrown, and the configuration in memory is kept.
            error("Failed to save the configuration to " + configFile + ": " + e.getMessage());
        }
    }

    public CharlesConfiguration getConfiguration() {
        return configuration;
    }

    public ProxyManager getProxyManager() {
        return proxyManager;
    }

    public CharlesFileManager getFileManager() {
        return fileManager;
    }

    public Object getTool(Class type) {
        return tools.get(type);
    }

    public ResourceBundle getBundle() {
        return bundle;
    }

    public String getVersionName() {
        String version = CharlesContext.class.getPackage().getImplementationVersion();
        // The version comes from the jar manifest. Run outside a jar there is none, and "1.0" is
        // given instead.
        return version != null ? version : "1.0";
    }
}

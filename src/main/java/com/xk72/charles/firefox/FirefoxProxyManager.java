/*
 * Turns a local proxy on or off in Firefox by rewriting the user.js file of each profile listed in
 * profiles.ini under the user's home folder. setEnabled is the entry point. Enabling saves each
 * file's prior content in savedFiles and appends proxy preferences. Disabling writes the saved
 * content back, or deletes files that did not exist before, and then empties the map. All state is
 * static and shared; setEnabled and addPropertyChangeListener are synchronized on the class.
 */
package com.xk72.charles.firefox;

import com.xk72.charles.CharlesContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Points every Firefox profile of the user at the program's proxy through its user.js, and puts
 * the files back as they were.
 */
public class FirefoxProxyManager {

    /**
     * Keys are the user.js files written; values their content before, null where there was none.
     */
    private static Map savedFiles = new HashMap();
    /**
     * Set only after the file work completes without an IOException, so a failed enable leaves it
     * false.
     */
    private static boolean enabled = false;
    /**
     * The class object is the event source, since no instance exists.
     */
    private static PropertyChangeSupport propertySupport = new PropertyChangeSupport(FirefoxProxyManager.class);

    public static synchronized void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertySupport.addPropertyChangeListener(propertyChangeListener);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static synchronized void setEnabled(boolean enable) {
        // Asking for the current state does nothing, so enabling twice never records an
        // already-rewritten file as the original.
        if (enable == enabled) {
            return;
        }
        try {
            if (enable) {
                // The port is read at the moment of enabling; a later port change reaches user.js
                // only after the item is turned off and on again.
                writeProxy(CharlesContext.getInstance().getConfiguration().getProxyPort());
            } else {
                restoreFiles();
            }
            enabled = enable;
            // Equal values returned early, so the old value is simply the opposite of the new one.
            propertySupport.firePropertyChange("enabled", !enable, enable);
        } catch (IOException e) {
            // After a failure the flag keeps its old value and no event fires; files handled
            // before the error keep their new content and their entries in savedFiles.
            e.printStackTrace();
        }
    }

    private static void writeProxy(int port) throws IOException {
        // Each preference is one line of user.js, e.g. with port 8888 the HTTP port line reads
        // user_pref("network.proxy.http_port", 8888); and both the HTTP and SSL proxies point at
        // the loopback address.
        String prefs = "user_pref(\"network.proxy.http\", \"127.0.0.1\");\n"
                + "user_pref(\"network.proxy.http_port\", " + port + ");\n"
                + "user_pref(\"network.proxy.ssl\", \"127.0.0.1\");\n"
                + "user_pref(\"network.proxy.ssl_port\", " + port + ");\n"
                + "user_pref(\"network.proxy.type\", 1);\n";
        for (Iterator iterator = findProfiles().iterator(); iterator.hasNext();) {
            File userJs = new File((File) iterator.next(), "user.js");
            // The old content is read before anything is written so it can be put back; a file
            // that does not exist is recorded as null, which restoreFiles turns into a delete.
            String original = userJs.exists() ? Files.readString(userJs.toPath()) : null;
            savedFiles.put(userJs, original);
            // Later lines of user.js win, so the original preferences stay above the proxy's.
            Files.writeString(userJs.toPath(), (original == null ? "" : original + "\n") + prefs);
        }
    }

    private static void restoreFiles() throws IOException {
        // Walks every file written by the last enable, in HashMap order.
        for (Iterator iterator = savedFiles.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            File userJs = (File) entry.getKey();
            if (entry.getValue() == null) {
                // A user.js that did not exist before enabling is removed instead of being left
                // with the proxy lines.
                userJs.delete();
            } else {
                Files.writeString(userJs.toPath(), (String) entry.getValue());
            }
        }
        // Emptied so the next enable records fresh originals.
        savedFiles.clear();
    }

    /**
     * The profile folders that profiles.ini lists, each section giving Path= and IsRelative=.
     */
    private static List findProfiles() throws IOException {
        // With no profiles.ini under this folder the list is empty, so enabling succeeds without
        // touching any file.
        File root = new File(System.getProperty("user.home"), ".mozilla/firefox");
        File ini = new File(root, "profiles.ini");
        List profiles = new ArrayList();
        if (!ini.exists()) {
            return profiles;
        }
        List lines = new ArrayList(Files.readAllLines(ini.toPath()));
        // The extra "[" acts as one more section start, so the last section's Path is added after
        // the loop; without it the final profile would be lost.
        lines.add("[");
        String path = null;
        boolean relative = true;
        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
            String line = ((String) iterator.next()).trim();
            if (line.startsWith("[")) {
                // A section with no Path= line adds nothing, and each new section resets both
                // values.
                if (path != null) {
                    profiles.add(relative ? new File(root, path) : new File(path));
                }
                path = null;
                relative = true;
            } else if (line.startsWith("Path=")) {
                // substring(5) drops the "Path=" prefix, e.g. Path=abc.default gives abc.default.
                path = line.substring(5);
            } else if (line.startsWith("IsRelative=")) {
                // Only an exact 0 makes the path absolute, used as given; a missing IsRelative
                // keeps the default true, which resolves the path against root.
                relative = !line.substring(11).equals("0");
            }
        }
        return profiles;
    }

}

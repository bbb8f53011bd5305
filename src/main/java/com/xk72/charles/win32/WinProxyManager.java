package com.xk72.charles.win32;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WinProxyManager {

    private static final String winHttpKey = "Charles.WinHttp";
    /**
     * Keys are null for the global settings, a connection name, or winHttpKey; values are
     * Win32ProxySettings snapshots.
     */
    private static Map savedSettings = new HashMap();
    private static boolean enabled = false;
    /**
     * Source of the "enabled" change events sent by enableProxy and disableProxy.
     */
    private static PropertyChangeSupport propertySupport = new PropertyChangeSupport(WinProxyManager.class);

    public static synchronized void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertySupport.addPropertyChangeListener(propertyChangeListener);
    }

    private static synchronized void addNamedPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        propertySupport.addPropertyChangeListener(propertyName, propertyChangeListener);
    }

    public static boolean isAvailable() {
        return Win32Platform.isSupported();
    }

    /**
     * @param connectionName null is global
     */
    private static void saveOriginalSettings(String connectionName) {
        // Only the first capture per key is kept, so a second enableProxy does not replace the
        // saved value with the settings it wrote itself. Entries also stay in the map after
        // disableProxy.
        if (!hasSavedSettings(connectionName)) {
            savedSettings.put(connectionName, Win32ProxySettingsImpl.getWin32Proxy(connectionName));
        }
    }

    private static boolean hasSavedSettings(String connectionName) {
        return savedSettings.containsKey(connectionName);
    }

    private static void overwriteSavedSettings(String connectionName) {
        savedSettings.put(connectionName, Win32ProxySettingsImpl.getWin32Proxy(connectionName));
    }

    private static void saveWinHttpSettingsIfAbsent() {
        if (!hasSavedSettings(winHttpKey)) {
            savedSettings.put(winHttpKey, Win32WinHttpProxySettingsImpl.getWin32Proxy());
        }
    }

    private static void saveWinHttpSettings() {
        savedSettings.put(winHttpKey, Win32WinHttpProxySettingsImpl.getWin32Proxy());
    }

    public static void enableProxy(int httpPort, int socksPort, List bypassList) {
        if (Win32Platform.isSupported()) {
            Win32ProxySettings settings = new Win32ProxySettings();
            settings.setFlags(0x3);
            if ((httpPort != -1) && (socksPort != -1)) {
                settings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort + "; socks=127.0.0.1:" + socksPort);
            } else if (httpPort != -1) {
                settings.setProxyServer("http=127.0.0.1:" + httpPort + "; https=127.0.0.1:" + httpPort);
            } else if (socksPort != -1) {
                settings.setProxyServer("socks=127.0.0.1:" + socksPort);
            } else {
                settings.setProxyServer("");
            }

            settings.setProxyBypass(joinBypassList(bypassList));

            List winConnections = Win32ProxySettingsImpl.getWin32Connections();
             
            try {
                // Each target is saved right before it is overwritten. If any call throws, the
                // trace is printed, enabled keeps its value and no event fires, while targets
                // already written keep the new values.
                saveOriginalSettings(null);
                Win32ProxySettingsImpl.setWin32Proxy(null, settings);
                for (Iterator iterator = winConnections.iterator(); iterator.hasNext();) {
                    String connectionName = (String) iterator.next();
                    saveOriginalSettings(connectionName);
                        Win32ProxySettingsImpl.setWin32Proxy(connectionName, settings);
                }

                saveWinHttpSettingsIfAbsent();
                Win32WinHttpProxySettingsImpl.setWin32Proxy(settings);

                enabled = true;
                // The old and new values differ, so PropertyChangeSupport always delivers this
                // event.
                propertySupport.firePropertyChange("enabled", false, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins host names with single spaces: ["localhost", "*.local"] builds "localhost *.local "
     * and the substring drops the trailing space. Null or an empty list gives "".
     */
    private static String joinBypassList(List bypassList) {
        if ((bypassList == null) || bypassList.isEmpty()) {
            return "";
        }
        StringBuffer bypassString = new StringBuffer();
        for (int i = 0; i < bypassList.size(); i++) {
            String hostName = (String) bypassList.get(i);
            bypassString.append(hostName);
            bypassString.append(' ');
        }
        return bypassString.substring(0, bypassString.length() - 1);
    }

    public static void disableProxy() {
        if (Win32Platform.isSupported()) {
            // Does nothing unless enableProxy completed. The connection list is read again here,
            // and a connection with no saved entry is left unchanged because restoreSettings finds
            // nothing for it.
            if ((savedSettings != null) && enabled) {
                try {
                    restoreSettings(null);
                    List winConnections = Win32ProxySettingsImpl.getWin32Connections();
                    for (Iterator iterator = winConnections.iterator(); iterator.hasNext();) {
                        String connectionName = (String) iterator.next();
                        restoreSettings(connectionName);
                    }

                    restoreWinHttpSettings();

                    enabled = false;
                    propertySupport.firePropertyChange("enabled", true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param connectionName null is global
     */
    private static boolean restoreSettings(String connectionName) {
        // Returns false when nothing was saved for this key, otherwise the result of
        // setWin32Proxy. A match needs equal flags and equal non-null server strings; flag 0x1 is
        // then set on the stored snapshot itself before it is written.
        Win32ProxySettings restoreSettings = (Win32ProxySettings) savedSettings.get(connectionName);
        if (restoreSettings != null) {
            // if the saved settings match the active ones, clear the proxy
            // settings instead of restoring them
            Win32ProxySettings currentSettings = Win32ProxySettingsImpl.getWin32Proxy(connectionName);
            if ((currentSettings.getFlags() == restoreSettings.getFlags()) && (currentSettings.getProxyServer() != null) && (restoreSettings.getProxyServer() != null) && currentSettings.getProxyServer().equals(restoreSettings.getProxyServer())) {
                restoreSettings.setFlags(0x1);
                System.out.println("Restore proxy settings for " + connectionName + " are same as active: Clearing proxy settings instead.");
            }

            return Win32ProxySettingsImpl.setWin32Proxy(connectionName, restoreSettings);
        }
        return false;
    }

    private static boolean restoreWinHttpSettings() {
        // Same rule as restoreSettings, applied to the snapshot stored under winHttpKey.
        Win32ProxySettings restoreSettings = (Win32ProxySettings) savedSettings.get(winHttpKey);
        if (restoreSettings != null) {
            // if the saved WinHTTP settings match the active ones, clear the
            // proxy settings instead of restoring them
            Win32ProxySettings currentSettings = Win32WinHttpProxySettingsImpl.getWin32Proxy();
            if ((currentSettings.getFlags() == restoreSettings.getFlags()) && (currentSettings.getProxyServer() != null) && (restoreSettings.getProxyServer() != null) && currentSettings.getProxyServer().equals(restoreSettings.getProxyServer())) {
                restoreSettings.setFlags(0x1);
                System.out.println("Restore proxy settings for WinHTTP are same as active: Clearing proxy settings instead.");
            }

            return Win32WinHttpProxySettingsImpl.setWin32Proxy(restoreSettings);
        }
        return false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

}

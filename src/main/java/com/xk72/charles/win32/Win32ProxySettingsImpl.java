package com.xk72.charles.win32;

import java.util.List;

/**
 * These native methods throw UnsatisfiedLinkError unless the library has loaded; check
 * Win32Platform.isSupported first.
 */
public class Win32ProxySettingsImpl {

    /**
     * The names of the dial-up and VPN connections, each with its own proxy setting.
     */
    public static native List getWin32Connections();

    /**
     * @param connectionName null is global
     */
    public static native Win32ProxySettings getWin32Proxy(String connectionName);

    /**
     * Returns whether the native call applied the settings.
     */
    public static native boolean setWin32Proxy(String connectionName, Win32ProxySettings settings);

}

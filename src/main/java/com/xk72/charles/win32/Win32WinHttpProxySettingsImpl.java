/*
 * Native get and set of the WinHTTP proxy, with no connection name.
 */
package com.xk72.charles.win32;

public class Win32WinHttpProxySettingsImpl {

    public static native Win32ProxySettings getWin32Proxy();

    public static native boolean setWin32Proxy(Win32ProxySettings settings);

}

/*
 * Mutable holder for one proxy configuration, returned by and passed to the native get and set
 * calls. Setters store each value exactly as given, without any checks, so a null string stays
 * null.
 */
package com.xk72.charles.win32;

public class Win32ProxySettings {

    /**
     * The WinINet proxy flags: 0x1 direct, 0x2 through the proxy server.
     */
    private int flags;
    private String proxyServer;
    private String proxyBypass;

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    public void setProxyServer(String proxyServer) {
        this.proxyServer = proxyServer;
    }

    public String getProxyBypass() {
        return proxyBypass;
    }

    public void setProxyBypass(String proxyBypass) {
        this.proxyBypass = proxyBypass;
    }

}

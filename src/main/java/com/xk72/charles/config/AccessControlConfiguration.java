package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The IPRanges of the clients the proxy serves besides this machine.
 */
public class AccessControlConfiguration {
    private List ipRanges = new ArrayList();

    /**
     * This is the live list. Edits reach the proxy only when ProxyManager.applyAccessControl runs.
     */
    public List getIpRanges() {
        return ipRanges;
    }

    public void setIpRanges(List ipRanges) {
        this.ipRanges = ipRanges;
    }
}

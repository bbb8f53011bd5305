/*
 * Holds the upstream proxy settings as a mutable bean: an on/off flag, a localhost bypass flag, a
 * list of bypass domains, and a map from protocol to ProxyServerConfiguration. Listeners added
 * through addPropertyChangeListener hear only about changes to enabled; every other setter changes
 * state silently. The list and map are handed out and replaced by reference. getConfiguration
 * stores a new entry the first time a protocol is looked up, so later callers share that same
 * object.
 */
package com.xk72.charles.config;

import com.xk72.proxy.ProxyServerConfiguration;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upstream proxies by protocol ("http", "https", "socks"), whether they are used, and the hosts
 * that bypass them.
 */
public class ExternalProxyConfiguration {
    /**
     * Transient, so Java serialization leaves it out and registered listeners are not saved with
     * the settings.
     */
    private final transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private boolean enabled;
    private boolean alwaysBypassLocalhost = true;
    private List bypassDomains = new ArrayList();
    private Map configurations = new HashMap();

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean old = this.enabled;
        this.enabled = enabled;
        // The boolean firePropertyChange sends nothing when old and new are equal, so setting the
        // same value again notifies no one.
        changes.firePropertyChange("enabled", old, enabled);
    }

    public boolean isAlwaysBypassLocalhost() {
        return alwaysBypassLocalhost;
    }

    public void setAlwaysBypassLocalhost(boolean alwaysBypassLocalhost) {
        this.alwaysBypassLocalhost = alwaysBypassLocalhost;
    }

    public List getBypassDomains() {
        return bypassDomains;
    }

    public void setBypassDomains(List bypassDomains) {
        this.bypassDomains = bypassDomains;
    }

    public Map getConfigurations() {
        return configurations;
    }

    public void setConfigurations(Map configurations) {
        this.configurations = configurations;
    }

    /**
     * The protocol's proxy, an empty inactive one until it is set.
     */
    public ProxyServerConfiguration getConfiguration(String protocol) {
        ProxyServerConfiguration config = (ProxyServerConfiguration) configurations.get(protocol);
        // On a miss the new object is put into the map before it is returned, so a plain lookup
        // adds an entry that later callers and getConfigurations both see.
        if (config == null) {
            config = new ProxyServerConfiguration();
            configurations.put(protocol, config);
        }
        return config;
    }

    public void setConfiguration(String protocol, ProxyServerConfiguration config) {
        configurations.put(protocol, config);
    }
}

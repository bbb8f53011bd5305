/*
 * A plain bean of settings. Its defaults apply when no file is read: port 8888, interception off,
 * no excluded hosts, and a fresh object for each settings group. Getters return the live objects
 * and lists, so changes made through them alter this configuration directly. The proxy reads port,
 * interception and exclusions only at ProxyManager.start. Access control and external proxies take
 * effect when ProxyManager's apply methods run.
 */
package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * All of the program's settings, saved as one XML file.
 */
public class CharlesConfiguration {
    /**
     * The port the proxy listens on. It is read only at ProxyManager.start, so a change needs the
     * proxy started again.
     */
    private int proxyPort = 8888;
    private boolean sslInterceptEnabled;
    /**
     * Passed to the server as this live list at start. These hosts are not decrypted even while
     * interception is on.
     */
    private List sslExcludedHosts = new ArrayList();
    /**
     * Include and ignore host lists plus the trimming limits, read afresh for each completed
     * transaction.
     */
    private RecordingConfiguration recordingConfiguration = new RecordingConfiguration();
    private UserInterfaceConfiguration userInterfaceConfiguration = new UserInterfaceConfiguration();
    private ExternalProxyConfiguration externalProxyConfiguration = new ExternalProxyConfiguration();
    private AccessControlConfiguration accessControlConfiguration = new AccessControlConfiguration();
    /**
     * ControlHandler reads this on every request, so enabling the web interface or changing its
     * users takes effect at once.
     */
    private RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();
    /**
     * Searched in list order each time a host asks for a client certificate.
     */
    private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
    private RegistrationConfiguration registrationConfiguration = new RegistrationConfiguration();

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * Whether CONNECT tunnels are decrypted and recorded, except to the excluded hosts.
     */
    public boolean isSslInterceptEnabled() {
        return sslInterceptEnabled;
    }

    public void setSslInterceptEnabled(boolean sslInterceptEnabled) {
        this.sslInterceptEnabled = sslInterceptEnabled;
    }

    public List getSslExcludedHosts() {
        return sslExcludedHosts;
    }

    public void setSslExcludedHosts(List sslExcludedHosts) {
        this.sslExcludedHosts = sslExcludedHosts;
    }

    public RecordingConfiguration getRecordingConfiguration() {
        return recordingConfiguration;
    }

    /**
     * Must not be null: transactionComplete calls into it without a check.
     */
    public void setRecordingConfiguration(RecordingConfiguration recordingConfiguration) {
        this.recordingConfiguration = recordingConfiguration;
    }

    public UserInterfaceConfiguration getUserInterfaceConfiguration() {
        return userInterfaceConfiguration;
    }

    public void setUserInterfaceConfiguration(UserInterfaceConfiguration userInterfaceConfiguration) {
        this.userInterfaceConfiguration = userInterfaceConfiguration;
    }

    public ExternalProxyConfiguration getExternalProxyConfiguration() {
        return externalProxyConfiguration;
    }

    public void setExternalProxyConfiguration(ExternalProxyConfiguration externalProxyConfiguration) {
        this.externalProxyConfiguration = externalProxyConfiguration;
    }

    public AccessControlConfiguration getAccessControlConfiguration() {
        return accessControlConfiguration;
    }

    public void setAccessControlConfiguration(AccessControlConfiguration accessControlConfiguration) {
        this.accessControlConfiguration = accessControlConfiguration;
    }

    public RemoteControlConfiguration getRemoteControlConfiguration() {
        return remoteControlConfiguration;
    }

    public void setRemoteControlConfiguration(RemoteControlConfiguration remoteControlConfiguration) {
        // Must not be null: every proxied request reads it.
        this.remoteControlConfiguration = remoteControlConfiguration;
    }

    public ClientSSLCertificatesConfiguration getClientSSLCertificatesConfiguration() {
        return clientSSLCertificatesConfiguration;
    }

    public void setClientSSLCertificatesConfiguration(ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration) {
        this.clientSSLCertificatesConfiguration = clientSSLCertificatesConfiguration;
    }

    public RegistrationConfiguration getRegistrationConfiguration() {
        return registrationConfiguration;
    }

    public void setRegistrationConfiguration(RegistrationConfiguration registrationConfiguration) {
        this.registrationConfiguration = registrationConfiguration;
    }
}

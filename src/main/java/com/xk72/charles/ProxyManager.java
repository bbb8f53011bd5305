/*
 * One SslInterceptor is made per manager. It creates its handlers as ControlHandler and calls back
 * into this manager for client keys and, as its transaction listener, for finished transactions.
 * start reads the config file's directory and the configuration, so the context must be
 * initialised first. It applies the certificate authority, interception, exclusions, access
 * control and external proxies before listening. The apply methods can be called again later to
 * push changed settings. setRecording switches recordingSession between the single session and
 * null. transactionComplete records only while it is set, then trims the session to its limits.
 */
package com.xk72.charles;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactions;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.win32.gui.CertificateEntry;
import com.xk72.proxy.ProxyHandler;
import com.xk72.proxy.TransactionListener;
import com.xk72.proxy.ssl.CertificateAuthority;
import com.xk72.proxy.ssl.intercept.SslInterceptor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.KeyManager;

/**
 * Runs the proxy on the configured port and records what passes through it into the recording
 * session while recording is on.
 */
public class ProxyManager implements TransactionListener {
    /**
     * The external proxy kinds set on each apply. Each kind gets its configured proxy or null.
     */
    private static final String[] PROTOCOLS = { "http", "https", "socks" };

    private final CharlesContext context;
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final Session session = new Session();
    private final SslInterceptor server;
    /**
     * Volatile because transactionComplete reads it on proxy threads while setRecording may change
     * it elsewhere. Null means not recording.
     */
    private volatile Session recordingSession;
    private final PKCS12CertificateLoader certificateLoader = new PKCS12CertificateLoader();

    ProxyManager(CharlesContext context) {
        this.context = context;
        // The anonymous subclass lets handlers and client-certificate lookups reach back into this
        // manager.
        this.server = new SslInterceptor() {
            @Override
            protected ProxyHandler createHandler() {
                return new ControlHandler(this, ProxyManager.this, context);
            }

            @Override
            public KeyManager[] getClientKeyManagers(String host, int port) {
                return ProxyManager.this.getClientKeyManagers(host, port);
            }
        };
        server.setTransactionListener(this);
    }

    public void start() throws IOException {
        // The CA files sit beside the config file. With the default config in the user's home,
        // they are recording-proxy-ca.p12 and recording-proxy-ca.pem in that same home directory.
        File directory = context.getConfigFile().getAbsoluteFile().getParentFile();
        server.setCertificateAuthority(new CertificateAuthority(new File(directory, "recording-proxy-ca.p12"), new File(directory, "recording-proxy-ca.pem")));
        server.setInterceptEnabled(context.getConfiguration().isSslInterceptEnabled());
        server.setExcludedHosts(context.getConfiguration().getSslExcludedHosts());
        applyAccessControl();
        applyExternalProxies();
        // Listening comes last, after every setting is applied. A failure here propagates as
        // IOException to CharlesContext.start, which reports it.
        server.listen(context.getConfiguration().getProxyPort());
    }

    public void stop() {
        try {
            // An IOException from closing is ignored, so ShutdownCoordinator goes on with the rest
            // of its work.
            server.close();
        }
        catch (IOException e) {
            // already closed
        }
    }

    /**
     * The session recorded into, whether or not recording is on.
     */
    public Session getSession() {
        return session;
    }

    /**
     * The session being recorded into, or null while recording is off.
     */
    public Session getRecordingSession() {
        return recordingSession;
    }

    public void setRecording(boolean recording) {
        Session old = recordingSession;
        // Recording always targets the one session field. Stopping keeps its contents and only
        // stops new additions.
        recordingSession = recording ? session : null;
        // Listeners get the old and new session, either of which may be null. Firing with equal
        // values, such as starting twice, notifies nobody.
        changes.firePropertyChange("recordingSession", old, recordingSession);
    }

    public boolean isThrottling() {
        return server.isThrottling();
    }

    public void setThrottling(boolean throttling) {
        // The old value is read from the server before the change, so listeners get the true
        // previous state.
        boolean old = server.isThrottling();
        server.setThrottling(throttling);
        changes.firePropertyChange("throttling", old, throttling);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(propertyName, listener);
    }

    public void applyAccessControl() {
        // The ranges are copied into a new list, so later edits to the configuration's list don't
        // reach the server until this runs again.
        server.setAccessControl(new ArrayList(context.getConfiguration().getAccessControlConfiguration().getIpRanges()));
    }

    public void applyExternalProxies() {
        ExternalProxyConfiguration config = context.getConfiguration().getExternalProxyConfiguration();
        for (int i = 0; i < PROTOCOLS.length; i++)
            server.setExternalProxy(PROTOCOLS[i], config.isEnabled() ? config.getConfiguration(PROTOCOLS[i]).getMutable() : null);
        server.setExternalProxyBypass(config.getBypassDomains(), config.isAlwaysBypassLocalhost());
    }

    /**
     * The key of the first client certificate configured for the host, loaded (asking for its
     * password once a run) when the origin is reached; null when none is configured.
     */
    KeyManager[] getClientKeyManagers(String host, int port) {
        // Certificates are tried in configured order. One with no location, or whose location
        // doesn't match host and port, is skipped.
        for (Iterator it = context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().iterator(); it.hasNext(); ) {
            ClientSSLCertificate certificate = (ClientSSLCertificate) it.next();
            if (certificate.getLocation() == null || !certificate.getLocation().matches(null, host, port, null))
                continue;
            // The loader is asked on every request for a certificate, with a prompt naming the
            // host. If it returns null, no certificate is sent and later matching entries are not
            // tried.
            Collection entries = certificateLoader.loadCertificates(new File(certificate.getCertificatePath()), "The host " + host + " asks for a client certificate.");
            if (entries == null)
                return null;
            // Only the first entry in the file is used.
            CertificateEntry entry = (CertificateEntry) entries.iterator().next();
            try {
                return CertificateAuthority.createKeyManagers((PrivateKey) entry.getPrivateKey(), entry.getCertificateChain());
            }
            catch (GeneralSecurityException | IOException e) {
                // A key that can't be turned into key managers is reported, and no certificate is
                // sent.
                context.error("Client SSL Certificates", "Failed to use the certificate " + certificate.getCertificatePath(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * Records the transaction when it is included and not excluded, then clears the oldest
     * transactions past the most requests or the size limit.
     */
    public void transactionComplete(Transaction transaction) {
        // Read once into a local, so a concurrent setRecording(false) can't change it midway
        // through this call.
        Session recording = recordingSession;
        if (recording == null)
            return;
        RecordingConfiguration config = context.getConfiguration().getRecordingConfiguration();
        URL url;
        try {
            // A transaction without a valid URL is never recorded.
            url = transaction.toURL();
        }
        catch (MalformedURLException e) {
            return;
        }
        // An empty include list means every host is recorded. The ignore list is checked
        // afterwards and overrides it.
        if (!config.getRecordHosts().getLocationPatterns().isEmpty() && !config.getRecordHosts().matches(url))
            return;
        if (config.getIgnoreHosts().matches(url))
            return;
        recording.addTransaction(transaction);

        int max = config.getMaxTransactions();
        // The limit is in megabytes: 5 gives 5,242,880 bytes. A value of zero or less for both
        // rules turns trimming off.
        long limit = config.getLimit() * 1024L * 1024L;
        if (max <= 0 && limit <= 0)
            return;
        List transactions = SessionTransactions.sorted(recording);
        long size = 0;
        for (int i = 0; i < transactions.size(); i++)
            size += ((Transaction) transactions.get(i)).getTotalSize();
        // Trims from index 0 while too many transactions remain or the size is over the limit. The
        // size rule always keeps the last one. Example: with max 3 and 5 transactions, indices 0
        // and 1 go. With a 10 MB limit and sizes 8, 4 and 3 MB (15 MB), only the 8 MB one goes,
        // leaving 7 MB.
        for (int i = 0; (max > 0 && transactions.size() - i > max) || (limit > 0 && size > limit && i < transactions.size() - 1); i++) {
            Transaction oldest = (Transaction) transactions.get(i);
            size -= oldest.getTotalSize();
            ModelNode parent = oldest.getParent();
            oldest.remove();
            // folders and hosts left empty go too
            while (parent != recording && parent.getChildren().isEmpty()) {
                // The climb stops at the recording session, so the session node itself is never
                // removed. Each parent is read before its node is removed, so the climb can
                // continue upward.
                ModelNode up = parent.getParent();
                parent.remove();
                parent = up;
            }
        }
    }
}

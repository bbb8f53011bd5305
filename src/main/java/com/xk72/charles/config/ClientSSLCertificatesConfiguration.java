/*
 * Holds a list of ClientSSLCertificate entries, each pairing a location pattern with a PKCS#12
 * file path. ProxyManager scans the list in order and uses the first entry whose location matches
 * the host and port.
 */
package com.xk72.charles.config;

import com.xk72.net.LocationPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * The client certificates presented to the hosts that ask for them.
 */
public class ClientSSLCertificatesConfiguration {
    private List certificates = new ArrayList();

    public List getCertificates() {
        return certificates;
    }

    public void setCertificates(List certificates) {
        this.certificates = certificates;
    }

    /**
     * A PKCS#12 certificate file for the hosts of a location.
     */
    public static class ClientSSLCertificate implements Cloneable {
        /**
         * Entries with a null location are skipped by ProxyManager and never used.
         */
        private LocationPattern location;
        private String certificatePath;

        public LocationPattern getLocation() {
            return location;
        }

        public void setLocation(LocationPattern location) {
            this.location = location;
        }

        public String getCertificatePath() {
            return certificatePath;
        }

        public void setCertificatePath(String certificatePath) {
            this.certificatePath = certificatePath;
        }

        @Override
        public ClientSSLCertificate clone() {
            try {
                // A shallow copy: the clone shares the same LocationPattern object with the
                // original.
                return (ClientSSLCertificate) super.clone();
            }
            catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

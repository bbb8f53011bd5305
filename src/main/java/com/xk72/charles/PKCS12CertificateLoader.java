/*
 * Loads client certificates with their private keys from a PKCS#12 file, and asks the user for the
 * password in a modal dialog when none is cached. loadCertificates first looks up a cached
 * password by absolute path and prompts if there is none. It then keeps trying to open the store,
 * prompting again with an incorrect-password notice after each decryption failure, until it
 * succeeds or the user cancels. Each password confirmed with OK replaces the cached one for that
 * file. Failures are reported through the context's error method, and the method then returns
 * null.
 */
package com.xk72.charles;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.win32.gui.CertificateEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class PKCS12CertificateLoader {
    /**
     * Maps a file's absolute path to the last password entered for it; every access synchronizes
     * on the map itself.
     */
    private transient Map passwordCache = new HashMap();

    public final Collection loadCertificates(File file, String description) {
        if (!file.exists()) {
            CharlesContext.getInstance().error("Certificate Loader", "The certificate file doesn't exist: " + file);
            return null;
        }
        try {
            char[] password;
            synchronized (passwordCache) {
                password = (char[]) passwordCache.get(file.getAbsolutePath());
            }
            if (password == null) {
                password = promptForPassword(file, description, false);
            }
            if (password != null) {
                while (true) {
                    // An empty entry is passed to the key store as null rather than as an empty
                    // array.
                    char[] pwd = password.length == 0 ? null : password;
                    FileInputStream fin = new FileInputStream(file);
                    try {
                        KeyStore ks = KeyStore.getInstance("PKCS12");
                        ks.load(fin, pwd);
                        fin.close();
                        Collection entries = new ArrayList();
                        for (Enumeration enu = ks.aliases(); enu.hasMoreElements();) {
                            String alias = (String) enu.nextElement();
                            Certificate cert = ks.getCertificate(alias);
                            Certificate[] chain = ks.getCertificateChain(alias);
                            Key key = ks.getKey(alias, pwd);
                            // An alias that lacks a chain or a key reports an error, but the loop
                            // still goes on to the remaining aliases.
                            if (chain == null || key == null) {
                                CharlesContext.getInstance().error("Certificate Loader",
                                    "No appropriate certificates with keys were found in file: " + file);
                            }
                            else {
                                CertificateEntry entry = new CertificateEntry(cert, key, chain);
                                entries.add(entry);
                            }
                        }
                        if (!entries.isEmpty()) {
                            return entries;
                        }
                        // A store that opens but yields no usable entries returns null without
                        // prompting again.
                        return null;
                    }
                    catch (IOException e) {
                        // An IOException caused by a GeneralSecurityException or an
                        // ArithmeticException is treated as a wrong password and leads to the
                        // retry prompt; any other IOException is rethrown to the outer handler.
                        if (e.getCause() != null && e.getCause() instanceof GeneralSecurityException ||
                            e.getCause() instanceof ArithmeticException) {
                        }
                        else {
                            throw e;
                        }
                    }
                    catch (UnrecoverableKeyException ignore) {
                    }
                    // This close runs only on the retry path; on success the stream was already
                    // closed right after load.
                    fin.close();
                    // Cancelling the retry dialog ends the loop, and the method returns null.
                    password = promptForPassword(file, description, true);
                    if (password == null) {
                        break;
                    }
                }
                return null;
            }
            return null;
        }
        catch (NoSuchAlgorithmException ex) {
            reportLoadFailure(file, ex);
        }
        catch (CertificateException ex) {
            reportLoadFailure(file, ex);
        }
        catch (IOException ex) {
            reportLoadFailure(file, ex);
        }
        catch (KeyStoreException ex) {
            reportLoadFailure(file, ex);
        }
        return null;
    }

    private static void reportLoadFailure(File file, Throwable t) {
        CharlesContext.getInstance().error("Certificate Loader",
            "Failed to load certificate from file: " + file, t);
    }

    /**
     * Uses the main frame as the dialog owner when it exists, after bringing it to the front, and
     * no owner otherwise; returns null unless OK was pressed.
     */
    private char[] promptForPassword(File file, String description, boolean invalidPassword) {
        CharlesFrame cf;
        try {
            cf = CharlesFrame.getInstance();
            cf.bringToFront();
        }
        catch (NoCharlesFrameException e) {
            cf = null;
        }
        CertificatePasswordPanel panel = new CertificatePasswordPanel(this, file, description, invalidPassword);
        SettingsDialog dialog = new SettingsDialog(cf, panel);
        dialog.setModal(true);
        dialog.setSaveConfig(false);
        int button = dialog.showAndWait();
        if (button == SettingsDialog.OK) {
            char[] password = panel.passwordField.getPassword();
            if (password != null) {
                cachePassword(file, password);
            }
            return password;
        }
        return null;
    }

    private void cachePassword(File file, char[] password) {
        synchronized (passwordCache) {
            passwordCache.put(file.getAbsolutePath(), password);
        }
    }
}

/*
 * Builds the panel that asks for a client SSL certificate password; PKCS12CertificateLoader shows
 * it in a modal dialog and reads passwordField directly after OK.
 */
package com.xk72.charles;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.io.File;

import javax.swing.JPasswordField;

final class CertificatePasswordPanel extends SettingsPanel {

    final JPasswordField passwordField;
    final PKCS12CertificateLoader loader;

    CertificatePasswordPanel(PKCS12CertificateLoader loader, File file, String description, boolean invalidPassword) {
        super("Client SSL Certificate Password");
        this.loader = loader;
        setLayout(FormUtils.createFormLayout());
        // When invalidPassword is true, the retry notice comes before the same description and
        // file name, so a repeated prompt reads as a correction.
        add(FormUtils.createMessageArea((invalidPassword ? "Incorrect password. Please try again.\n\n" : "") + description + "\nPlease enter the password for your certificate: " +
                file.getName()));
        passwordField = new JPasswordField();
        add(passwordField);
    }

    @Override
    public final boolean save() {
        // Always reports success because nothing is stored here; the caller reads the field
        // itself.
        return true;
    }
}

package com.xk72.charles;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.io.File;

import javax.swing.JPasswordField;

final class PKCS12CertificateLoader$MySettingsPanel extends SettingsPanel {

    final JPasswordField passwordField;
    final PKCS12CertificateLoader loader;

    PKCS12CertificateLoader$MySettingsPanel(PKCS12CertificateLoader pkcs12certificateloader, File file, String description, boolean invalidPassword) {
        super("Client SSL Certificate Password");
        loader = pkcs12certificateloader;
        setLayout(FormUtils.createFormLayout());
        add(FormUtils.createMessageArea((invalidPassword ? "Incorrect password. Please try again.\n\n" : "") + description + "\nPlease enter the password for your certificate: " +
                file.getName()));
        passwordField = new JPasswordField();
        add(passwordField);
    }

    @Override
    public final boolean save() {
        return true;
    }
}

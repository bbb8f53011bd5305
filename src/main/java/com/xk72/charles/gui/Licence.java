package com.xk72.charles.gui;

/**
 * The program's registration. This build holds no key scheme, so no key is ever accepted and the
 * program always runs unregistered.
 */
public final class Licence {

    /**
     * Every key is refused, whatever the name, so isRegistered stays false.
     */
    public static boolean register(String name, String key) {
        return false;
    }

    public static boolean isRegistered() {
        return false;
    }

    public static String getRegisteredName() {
        return null;
    }
}

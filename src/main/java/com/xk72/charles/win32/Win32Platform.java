/*
 * Decides once, when the class loads, whether native Windows support is there. It is false off
 * Windows or when the library won't link, and isSupported then reads the cached answer.
 */
package com.xk72.charles.win32;

public class Win32Platform {

    private static final boolean supported = loadLibrary();

    /**
     * True on Windows once the project's native library has loaded.
     */
    public static boolean isSupported() {
        return supported;
    }

    private static boolean loadLibrary() {
        if (!System.getProperty("os.name").startsWith("Windows")) {
            return false;
        }
        try {
            System.loadLibrary("xk72win32");
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }

}

package com.xk72.charles.win32;

import com.xk72.lib.JavaLauncher;

public class Win32DDEManager {

    public static void execute(String args) {
        try {
            // The path travels as the single argument; Execute.main reads only args[0].
            JavaLauncher.launch(Win32DDEManager$Execute.class.getName(), new String[]{args}, JavaLauncher.defaultOptions());
        } catch (Throwable e) {
            System.err.println("Win32DDEManager failed to execute: " + e);
        }
    }
    
    public static void activate(String args) {
        try {
            // The args parameter is not forwarded; Activate is launched with no arguments.
            JavaLauncher.launch(Win32DDEManager$Activate.class.getName(), null, JavaLauncher.defaultOptions());
        } catch (Throwable e) {
            System.err.println("Win32DDEManager failed to activate: " + e);
        }
    }

}

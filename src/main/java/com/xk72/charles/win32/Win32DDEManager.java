package com.xk72.charles.win32;

import com.xk72.lib.JavaLauncher;

public class Win32DDEManager {

    public static void execute(String path) {
        try {
            // The path travels as the single argument; Win32DDEExecute.main reads only args[0].
            JavaLauncher.launch(Win32DDEExecute.class.getName(), new String[]{path}, JavaLauncher.defaultOptions());
        } catch (Throwable e) {
            System.err.println("Win32DDEManager failed to execute: " + e);
        }
    }
    
    public static void activate(String args) {
        try {
            // The args parameter is not forwarded; Win32DDEActivate is launched with no arguments.
            JavaLauncher.launch(Win32DDEActivate.class.getName(), null, JavaLauncher.defaultOptions());
        } catch (Throwable e) {
            System.err.println("Win32DDEManager failed to activate: " + e);
        }
    }

}

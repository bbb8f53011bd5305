/*
 * Installs the handler for the TERM and INT signals through sun.misc.Signal. Any Throwable raised
 * along the way is printed rather than thrown, and if TERM fails, INT is not attempted.
 */
package com.xk72.charles;

import sun.misc.Signal;

public class TerminationImpl {

    public static void registerTerminateHook(TerminationHandler handler) {
        try {
            new SignalHookInstaller(handler).install(new Signal("TERM"));
            new SignalHookInstaller(handler).install(new Signal("INT"));
        }
        catch (Throwable t) {
            System.err.println("Failed to install terminate hooks: " + t);
        }
    }
}

/*
 * install registers this object for one signal. When the signal arrives, it calls the handler's
 * onTerminate and ignores the boolean it returns.
 */
package com.xk72.charles;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Hands a signal to the termination handler.
 */
final class SignalHookInstaller implements SignalHandler {
    private final TerminationHandler handler;

    SignalHookInstaller(TerminationHandler handler) {
        this.handler = handler;
    }

    void install(Signal signal) {
        Signal.handle(signal, this);
    }

    public void handle(Signal signal) {
        handler.onTerminate();
    }
}

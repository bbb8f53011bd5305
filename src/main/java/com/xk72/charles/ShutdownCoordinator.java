package com.xk72.charles;

/**
 * Stops the proxy and undoes what the program set up, once, however many ways the program ends.
 */
public final class ShutdownCoordinator {
    private static boolean done;

    public static synchronized void shutdown() {
        if (done)
            return;
        done = true;
        CharlesContext.getInstance().getProxyManager().stop();
    }
}

/*
 * A named thread whose only work, once started, is to run ShutdownCoordinator.shutdown.
 */
package com.xk72.charles;

final class CleanupThread extends Thread {

    CleanupThread(CharlesContext context, String name) {
        super(name);
    }

    @Override
    public final void run() {
        ShutdownCoordinator.shutdown();
    }
}

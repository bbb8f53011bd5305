/*
 * Runs when the timer fires. It calls the shared shutdown routine, shows the unlicensed-copy error
 * through the context, and then asks the context to exit with status 0.
 */
package com.xk72.charles;

import java.util.TimerTask;

final class ExpiryTask extends TimerTask {
    private CharlesContext context;

    ExpiryTask(CharlesContext context) {
        this.context = context;
    }

    @Override
    public final void run() {
        ShutdownCoordinator.shutdown();
        context.error("This unlicensed copy of Charles will only run for 30 minutes. You may restart Charles " +
            "and use it again.\nCharles has taken many years of development. If you continue to use Charles " +
            "please support that effort and purchase a license.");
        context.exit(0, true);
    }

}

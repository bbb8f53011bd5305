/*
 * Answers a termination signal by asking the context to exit with status 0, and returns the
 * context's reply.
 */
package com.xk72.charles;

final class ExitHandler implements TerminationHandler {
    private CharlesContext context;

    ExitHandler(CharlesContext context) {
        this.context = context;
    }

    public final boolean onTerminate() {
        return context.exit(0, true);
    }
}

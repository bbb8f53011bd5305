package com.xk72.charles;

/**
 * Told when the program is asked to terminate; returns false when the program stays.
 */
public interface TerminationHandler {

    /**
     * False keeps the program running; true lets it terminate.
     */
    boolean onTerminate();
}

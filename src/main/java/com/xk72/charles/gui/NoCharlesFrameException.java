package com.xk72.charles.gui;

/**
 * Thrown when the main window is asked for while there is none, as when running headless.
 */
public class NoCharlesFrameException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public NoCharlesFrameException() {
        super("There is no main window");
    }
}

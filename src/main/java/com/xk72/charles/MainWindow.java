package com.xk72.charles;

import java.awt.Frame;

import javax.swing.JFrame;

/**
 * The parent for dialogs: the program's window while one is showing, else null.
 */
public final class MainWindow {

    /**
     * Gives the first showing JFrame in Frame.getFrames order.
     */
    public static JFrame getFrame() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof JFrame && frames[i].isShowing())
                return (JFrame) frames[i];
        }
        return null;
    }
}

/*
 * Brings the main frame to the front from a separate entry point. The work is queued on the Swing
 * event thread, and an error line is printed when no frame exists.
 */
package com.xk72.charles.win32;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;

import javax.swing.SwingUtilities;

public class Win32DDEActivate implements Runnable {

    public static void main(String args[]) {
        SwingUtilities.invokeLater(new Win32DDEActivate());
    }

    public void run() {
        try {
            CharlesFrame.getFrame().bringToFront();
        } catch (NoCharlesFrameException e) {
            System.err.println("Win32DDEManager cannot find the main window");
        }
    }

}

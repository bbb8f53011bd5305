/*
 * Opens the file named by the first command-line argument in the running main frame. main queues
 * run on the Swing event thread, which checks that the frame exists, opens the file through the
 * file manager and then brings the frame to the front.
 */
package com.xk72.charles.win32;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class Win32DDEExecute implements Runnable {

    public static void main(String args[]) {
        SwingUtilities.invokeLater(new Win32DDEExecute(args[0]));
    }
    
    private final String path;

    private Win32DDEExecute(String path) {
        this.path = path;
    }

    public void run() {
        try {
            CharlesFrame.getFrame();
        } catch (NoCharlesFrameException e) {
            System.err.println("Win32DDEManager cannot find Charles frame");
            return;
        }
        
        try {
            CharlesContext.getInstance().getFileManager().openFile(new File(path));
        } catch (IOException e) {
            // An IOException is only printed, and the frame is still brought to the front.
            System.err.println(e);
        }
        
        CharlesFrame.getFrame().bringToFront();
    }

}

/*
 * Keeps an on/off flag that listeners hear about as an "active" property change. It also lets a
 * calling thread block on a modal Execute/Abort dialog run on the Swing event thread. active is
 * volatile because allow reads it on threads other than the one that calls setActive.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.MainWindow;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * While active, each request waits for the user to Execute or Abort it.
 */
public final class BreakpointsTool {
    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private volatile boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        boolean old = this.active;
        this.active = active;
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        changes.firePropertyChange("active", old, active);
    }

    public void addToolListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    /**
     * Whether the request goes on: asked through the window while active; with no window it goes on.
     */
    public boolean allow(final String request) {
        final Component parent = MainWindow.getFrame();
        if (!active || parent == null)
            return true;
        // The one-element array lets the anonymous Runnable hand back the chosen button.
        final int[] choice = new int[1];
        try {
            // Blocks until the dialog closes, so this must not be called on the event thread,
            // which invokeAndWait refuses.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    String[] options = { "Execute", "Abort" };
                    choice[0] = JOptionPane.showOptionDialog(parent, request, "Breakpoint", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                }
            });
        }
        catch (InterruptedException e) {
            // An interrupted wait stops the request.
            return false;
        }
        catch (InvocationTargetException e) {
            // If the dialog itself fails, the request goes on.
            return true;
        }
        // 0 is Execute; Abort (1) or closing the dialog (-1) gives false.
        return choice[0] == 0;
    }
}

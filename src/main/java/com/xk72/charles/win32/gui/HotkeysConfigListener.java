/*
 * Turns hotkeys on or off from a boolean property change.
 */
package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HotkeysConfigListener implements PropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a non-null Boolean, or the cast fails.
        if (((Boolean) evt.getNewValue()).booleanValue()) {
            Win32HotkeyUtils.startHotkeys();
        } else {
            Win32HotkeyUtils.disableHotkeys();
        }
    }

}

package com.xk72.charles.win32.gui;

import com.xk72.charles.win32.Win32DDEManager;

public class HotkeyCallback {

    /**
     * Called by the native library when a registered hotkey is pressed; every one brings the
     * window to the front.
     */
    public void hotkeyPressed(int id) {
        // The id is ignored, and null is passed to activate.
        Win32DDEManager.activate(null);
    }

}

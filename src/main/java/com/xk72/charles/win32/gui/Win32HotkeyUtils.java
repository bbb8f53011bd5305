/*
 * Turns Windows global hotkeys on and off through native methods, following the enableHotkeys user
 * interface setting. installIfEnabled and disableHotkeys do nothing on unsupported platforms.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.win32.Win32Platform;

public class Win32HotkeyUtils {

    private static int MOD_ALT = 0x1;
    private static int MOD_CONTROL = 0x2;
    private static int MOD_SHIFT = 0x4;
    private static int MOD_WIN = 0x8;

    public static native void registerHotkey(int id, int fsModifiers, int vk);

    public static native void installHotkeys(HotkeyCallback hotkeyCallback);

    public static native void doUninstallHotkeys();

    static boolean hotkeysInstalled = false;

    public static void disableHotkeys() {
        if (Win32Platform.isSupported()) {
            hotkeysInstalled = false;
            doUninstallHotkeys();
        }
    }

    public static void installIfEnabled() {
        if (Win32Platform.isSupported()) {
            UserInterfaceConfiguration uiConfig = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

            if (uiConfig.isEnableHotkeys()) {
                startHotkeys();
            }

            // The listener is added even when hotkeys start disabled, so later changes to the
            // setting are still observed.
            uiConfig.addPropertyChangeListener("enableHotkeys", new HotkeysConfigListener());
        }
    }

    static void startHotkeys() {
        // Set before the attempt, so it stays true even if installHotkeys throws.
        hotkeysInstalled = true;
        // Registers two hotkeys: id 1 is the Windows key with 'C', and id 2 is Ctrl+Alt+Shift with
        // 'C' (mask 0x2|0x1|0x4 = 0x7). Both are registered before installHotkeys is called.
        registerHotkey(1, MOD_WIN, 'C');
        registerHotkey(2, MOD_ALT | MOD_CONTROL | MOD_SHIFT, 'C');
        try {
            installHotkeys(new HotkeyCallback());
        } catch (Exception e) {
            System.err.println("Failed to start Win32HotkeyUtils: " + e);
        }
    }

}

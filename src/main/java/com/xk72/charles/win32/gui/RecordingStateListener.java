/*
 * Keeps the tray's Recording check and icon image in line with recording changes. A non-null new
 * value means recording is on, which checks the item and swaps in the recording image.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RecordingStateListener implements PropertyChangeListener {

    private WindowsTrayIcon trayIcon;
    private TrayIconPopupCheckItem recordingItem;

    RecordingStateListener(TrayIconPopupCheckItem recordingItem, WindowsTrayIcon trayIcon) {
        this.recordingItem = recordingItem;
        this.trayIcon = trayIcon;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        boolean state = evt.getNewValue() != null;
        // The check is set before the image, so it is already updated if setImage fails; such
        // failures are only printed.
        recordingItem.setCheck(state);

        try {
            trayIcon.setImage(Toolkit.getDefaultToolkit().getImage(CharlesFrame.class.getResource(state ? "/charles_recording_16x16.gif" : "/charles_16x16.gif")), 16, 16);
        } catch (TrayIconException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}

package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Flips recording; the check mark follows through RecordingStateListener, and the window already
 * shows the recording session.
 */
final class RecordingItemListener implements ActionListener {

    private ProxyManager proxyManager;

    RecordingItemListener(CharlesContext context, TrayIconPopupCheckItem recordingItem, CharlesFrame charlesFrame) {
        // The proxy manager is read once. The item and frame arguments are not kept.
        this.proxyManager = context.getProxyManager();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // No recording session means not recording, so the click turns recording on; otherwise it
        // turns it off.
        proxyManager.setRecording(proxyManager.getRecordingSession() == null);
    }

}

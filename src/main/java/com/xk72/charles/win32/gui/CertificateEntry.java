/*
 * Holds a certificate, its private key and its chain as public fields with getters, and separately
 * builds the Windows tray icon and its popup menu for the main frame. setUpTrayIcon starts the
 * tray library and shows an icon whose image depends on whether a recording session exists. It
 * then adds check items for recording, throttling, breakpoints, the Windows and
 * FirefoxProxyManager proxies and external proxy servers, followed by Show, Hide and Exit. Each
 * check item starts from the current state and gets a click listener plus a state listener, so
 * changes made elsewhere keep the menu in step. removeTrayIcon tears the tray down.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.gui.CharlesFrame;

import java.awt.Image;
import java.awt.Toolkit;
import java.security.Key;
import java.security.cert.Certificate;

public class CertificateEntry {

    /**
     * These fields stay writable; the no-argument constructor leaves all three null.
     */
    public Certificate certificate;
    public Key privateKey;
    public Certificate[] certificateChain;

    public CertificateEntry() {
    }

    public CertificateEntry(Certificate cert, Key privateKey, Certificate[] certificateChain) {
        this.certificate = cert;
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public Key getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getCertificateChain() {
        return certificateChain;
    }


    public static void setUpTrayIcon(CharlesFrame charlesFrame) {
        final CharlesContext context = CharlesContext.getInstance();
        // Shared by a click on the icon itself and by the Show menu item.
        final ShowFrameListener showListener;
        showListener = new ShowFrameListener(charlesFrame);

        try {
            WindowsTrayIcon.initTrayIcon("Charles");
        } catch (Throwable e) {
            return;
        }

        try {

            // Recording counts as on when a recording session exists. RecordingStateListener
            // applies the same test to the new value, and both choose between the same two 16x16
            // images.
            boolean recording = context.getProxyManager().getRecordingSession() != null;

            // icon
            Image image = Toolkit.getDefaultToolkit().getImage(CharlesFrame.class.getResource(recording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif"));
            WindowsTrayIcon icon = new WindowsTrayIcon(image, 16, 16);
            icon.setVisible(true);
            icon.setToolTipText("Charles Web Debugging Proxy");
            icon.addActionListener(showListener);

            // menu
            TrayIconPopup menu = new TrayIconPopup();

            final TrayIconPopupCheckItem recordingItem;

            recordingItem = new TrayIconPopupCheckItem("&Recording");
            recordingItem.setCheck(recording);
            recordingItem.addActionListener(new RecordingItemListener(context, recordingItem, charlesFrame));
            menu.addMenuItem(recordingItem);

            final TrayIconPopupCheckItem throttleItem;

            throttleItem = new TrayIconPopupCheckItem("&Throttling");
            throttleItem.setCheck(context.getProxyManager().isThrottling());
            throttleItem.addActionListener(new ThrottlingItemListener(context, throttleItem));
            menu.addMenuItem(throttleItem);

            // The recording listener updates the check and the icon image when "recordingSession"
            // changes; the throttling listener is registered for "throttling" changes.
            context.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingStateListener(recordingItem, icon));
            context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingStateListener(throttleItem));

            // The tool is looked up by class and cast. Its active state seeds the Breakpoints
            // check, and its tool listener follows later changes.
            com.xk72.charles.tools.breakpoints.BreakpointsTool breakpointsTool = (com.xk72.charles.tools.breakpoints.BreakpointsTool) context.getTool(com.xk72.charles.tools.breakpoints.BreakpointsTool.class);

            final TrayIconPopupCheckItem breakpointsItem = new TrayIconPopupCheckItem("&Breakpoints");
            breakpointsItem.addActionListener(new BreakpointsItemListener(breakpointsTool, breakpointsItem));
            breakpointsItem.setCheck(breakpointsTool.isActive());
            menu.addMenuItem(breakpointsItem);

            breakpointsTool.addToolListener(new BreakpointsToolListener(breakpointsItem));

            menu.addMenuItem(new TrayIconPopupSeparator());

            // Added only where WinProxyManager reports support. Its state listener receives every
            // WinProxyManager change event, and "enabled" is the only one fired.
            if (com.xk72.charles.win32.WinProxyManager.isAvailable()) {
                final TrayIconPopupCheckItem windowsProxyItem = new TrayIconPopupCheckItem("&Windows Proxy");
                windowsProxyItem.setCheck(com.xk72.charles.win32.WinProxyManager.isEnabled());

                windowsProxyItem.addActionListener(new WindowsProxyItemListener(windowsProxyItem));

                com.xk72.charles.win32.WinProxyManager.addPropertyChangeListener(new WindowsProxyStateListener(windowsProxyItem));

                menu.addMenuItem(windowsProxyItem);
            }

            final TrayIconPopupCheckItem firefoxProxyItem;

            firefoxProxyItem = new TrayIconPopupCheckItem("Mozilla &Firefox Proxy");
            firefoxProxyItem.setCheck(com.xk72.charles.firefox.FirefoxProxyManager.isEnabled());

            firefoxProxyItem.addActionListener(new FirefoxProxyItemListener(firefoxProxyItem));

            com.xk72.charles.firefox.FirefoxProxyManager.addPropertyChangeListener(new FirefoxProxyStateListener(firefoxProxyItem));

            menu.addMenuItem(firefoxProxyItem);

            menu.addMenuItem(new TrayIconPopupSeparator());

            // The configuration is read once here, and the same object goes to both the click
            // listener and the state listener.
            final ExternalProxyConfiguration externalProxyConfiguration = CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration();
            final TrayIconPopupCheckItem useExternalProxyItem;
            useExternalProxyItem = new TrayIconPopupCheckItem("Use External Proxy Servers");
            useExternalProxyItem.setCheck(externalProxyConfiguration.isEnabled());
            useExternalProxyItem.addActionListener(new ExternalProxyItemListener(externalProxyConfiguration));
            externalProxyConfiguration.addPropertyChangeListener(new ExternalProxyStateListener(useExternalProxyItem));
            menu.addMenuItem(useExternalProxyItem);

            menu.addMenuItem(new TrayIconPopupSeparator());

            TrayIconPopupSimpleItem showItem;
            showItem = new TrayIconPopupSimpleItem("&Show");
            showItem.addActionListener(showListener);
            menu.addMenuItem(showItem);

            TrayIconPopupSimpleItem hideItem;
            hideItem = new TrayIconPopupSimpleItem("&Hide");
            hideItem.addActionListener(new HideFrameListener(charlesFrame));
            menu.addMenuItem(hideItem);

            TrayIconPopupSimpleItem exitItem;
            exitItem = new TrayIconPopupSimpleItem("&Exit");
            // Exit reuses the frame's quitAction object, so quitting from the tray runs the same
            // action as the frame's own quit.
            exitItem.addActionListener(charlesFrame.quitAction);
            menu.addMenuItem(exitItem);

            // The popup is attached last, so an exception while building the menu leaves the icon
            // visible with no menu; both exception types are only printed.
            icon.setPopup(menu);
        } catch (TrayIconException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void removeTrayIcon() {
        try {
            // Any Throwable is ignored, so a tray that was never set up causes no error here.
            WindowsTrayIcon.cleanUp();
        } catch (Throwable e) {
            // do nothing
        }
    }

}

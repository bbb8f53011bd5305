// Stand-in for the Windows tray-icon library, which no registry serves: nothing shows; each icon
// keeps its popup and listeners, and clicks come through doClick().
package com.jeans.trayicon;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class WindowsTrayIcon {

    private static List icons = new ArrayList();

    private TrayIconPopup popup;
    private TrayIconPopupSimpleItem click = new TrayIconPopupSimpleItem(null);

    public static void initTrayIcon(String appName) {
    }

    public static void cleanUp() {
        icons.clear();
    }

    /**
     * The icons made since the last cleanUp().
     */
    public static List getIcons() {
        return icons;
    }

    public WindowsTrayIcon(Image image, int width, int height) throws TrayIconException, InterruptedException {
        setImage(image, width, height);
        icons.add(this);
    }

    public void setImage(Image image, int width, int height) throws TrayIconException, InterruptedException {
    }

    public void setVisible(boolean visible) {
    }

    public void setToolTipText(String toolTipText) {
    }

    public void addActionListener(ActionListener listener) {
        click.addActionListener(listener);
    }

    public void doClick() {
        click.doClick();
    }

    public void setPopup(TrayIconPopup popup) {
        this.popup = popup;
    }

    public TrayIconPopup getPopup() {
        return popup;
    }

}

// Stand-in for the Windows tray-icon library, which no registry serves.
package com.jeans.trayicon;

public class TrayIconPopupSeparator {
}

// Stand-in for the Windows tray-icon library, which no registry serves.
package com.jeans.trayicon;

public class TrayIconPopupCheckItem extends TrayIconPopupSimpleItem {

    private boolean checked;

    public TrayIconPopupCheckItem(String text) {
        super(text);
    }

    /**
     * Sets the check mark.
     */
    public void setCheck(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

}

// Stand-in for the Windows tray-icon library, which no registry serves: it keeps the items it is given.
package com.jeans.trayicon;

import java.util.ArrayList;
import java.util.List;

public class TrayIconPopup {

    private List items = new ArrayList();

    public void addMenuItem(Object item) {
        items.add(item);
    }

    public List getItems() {
        return items;
    }

}

// Stand-in for the Windows tray-icon library, which no registry serves: doClick() stands for a click.
package com.jeans.trayicon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TrayIconPopupSimpleItem {

    private String text;
    private List listeners = new ArrayList();

    public TrayIconPopupSimpleItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    public void doClick() {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ((ActionListener) iterator.next()).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text));
        }
    }

}

package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps a check item's mark in step with a boolean property.
 */
class CheckItemStateListener implements PropertyChangeListener {

    private TrayIconPopupCheckItem item;

    CheckItemStateListener(TrayIconPopupCheckItem item) {
        this.item = item;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value must be a non-null Boolean; anything else throws.
        item.setCheck(((Boolean) evt.getNewValue()).booleanValue());
    }

}

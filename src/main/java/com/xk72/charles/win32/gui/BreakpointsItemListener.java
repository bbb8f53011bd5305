/*
 * Tray menu action that flips the breakpoints tool on or off. The check item passed to the
 * constructor is not stored, so this class only changes the tool's state.
 */
package com.xk72.charles.win32.gui;

import com.jeans.trayicon.TrayIconPopupCheckItem;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BreakpointsItemListener implements ActionListener {

    private BreakpointsTool breakpointsTool;

    BreakpointsItemListener(BreakpointsTool breakpointsTool, TrayIconPopupCheckItem breakpointsItem) {
        this.breakpointsTool = breakpointsTool;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The current state is read on every click, so the action always inverts it.
        breakpointsTool.setActive(!breakpointsTool.isActive());
    }

}

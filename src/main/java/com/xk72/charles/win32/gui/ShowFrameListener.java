/*
 * Tray action that passes each click to the main frame's bringToFront method.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowFrameListener implements ActionListener {

    private CharlesFrame charlesFrame;

    ShowFrameListener(CharlesFrame charlesFrame) {
        this.charlesFrame = charlesFrame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        charlesFrame.bringToFront();
    }

}

package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enables anonymous access only while the web interface is enabled.
 */
final class RemoteControlToggleListener implements ActionListener
{
    private final RemoteControlSettingsPanel panel;

    RemoteControlToggleListener(RemoteControlSettingsPanel panel)
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        // The panel works out the enabled state again from the current settings on every action.
        panel.updateAnonymousAccess();
    }
}

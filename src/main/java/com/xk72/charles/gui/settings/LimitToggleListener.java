/*
 * Keeps the Max Requests field and its label enabled exactly while the limit checkbox is selected.
 * It reads the checkbox on every item event, so both selecting and deselecting land in the right
 * state.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Enables Max Requests only while "Limit Recording History" is ticked.
 */
final class LimitToggleListener implements ItemListener
{
    private final RecordingLimitsPanel panel;

    LimitToggleListener(RecordingLimitsPanel panel, RecordingSettingsPanel parent)
    {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e)
    {
        panel.fMaxTransactions.setEnabled(panel.cbLimit.isSelected());
        panel.lMaxTransactions.setEnabled(panel.cbLimit.isSelected());
    }
}

/*
 * Groups the three recording settings pages, each built with this object as its parent. getPanels
 * returns a new array in the order limits, include, exclude.
 */
package com.xk72.charles.gui.settings;

public final class RecordingSettingsPanel
{
    private final RecordingLimitsPanel limitsPanel = new RecordingLimitsPanel(this);
    private final RecordingExcludePanel excludePanel = new RecordingExcludePanel(this);
    private final RecordingIncludePanel includePanel = new RecordingIncludePanel(this);

    public final SettingsPanel[] getPanels() {
        return new SettingsPanel[] {
            limitsPanel,
            includePanel,
            excludePanel
        };
    }
}

package com.xk72.charles.gui.settings;

public final class RecordingSettingsPanel
{
    private final RecordingSettingsPanel$LimitsPanel limitsPanel = new RecordingSettingsPanel$LimitsPanel(this);
    private final RecordingSettingsPanel$ExcludePanel excludePanel = new RecordingSettingsPanel$ExcludePanel(this);
    private final RecordingSettingsPanel$IncludePanel includePanel = new RecordingSettingsPanel$IncludePanel(this);

    /**
     * Returns the three sub-panels in a fixed order: limits, include, exclude. Each call builds a
     * new array over the same panel instances.
     */
    public final SettingsPanel[] getPanels() {
        return new SettingsPanel[] {
            limitsPanel,
            includePanel,
            excludePanel
        };
    }
}

/*
 * Edits the recording configuration's list of ignored hosts as a table of location patterns. The
 * constructor loads the patterns, sorts them and wraps them in a LocationsTableHelper. save then
 * replaces the configured ignore hosts with a LocationPatternConfiguration built from the table's
 * current rows. The parent reference is kept but not read in this class.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.net.LocationPatternComparator;

import java.util.Collections;
import java.util.List;

class RecordingExcludePanel extends SettingsPanel
{
    private final LocationsTableHelper excludeTable;
    final RecordingSettingsPanel parent;

    public RecordingExcludePanel(RecordingSettingsPanel parent)
    {
        super(CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.name"));
        this.parent = parent;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.help"));
        RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();
        setLayout(FormUtils.createFormLayout());
        List locationPatterns = recordingConfiguration.getIgnoreHosts().getLocationPatterns();
        // Sorting with LocationPatternComparator before the table is built means the rows open in
        // that comparator's order, not in stored order.
        Collections.sort(locationPatterns, new LocationPatternComparator());
        excludeTable = new LocationsTableHelper(locationPatterns);
        excludeTable.setTitle("Exclude Locations");
        excludeTable.setDescription(ctx.getBundle().getString("settings.recording.exclude.blurb"));
        add(excludeTable.getPanel());
    }


    @Override
    public boolean preSave()
    {
        // There is no validation step here, so whatever rows the table holds are accepted.
        return true;
    }

    @Override
    public boolean save()
    {
        RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();
        // The whole ignore list is rebuilt from the table rows on each save, so rows deleted in
        // the table drop out of the configuration.
        recordingConfiguration.setIgnoreHosts(new LocationPatternConfiguration(excludeTable.getTableModel().getRows()));
        return true;
    }
}

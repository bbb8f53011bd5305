/*
 * Edits two recording limits: an optional cap on the number of recorded requests, switched by a
 * checkbox, and a recording size in MB. The constructor maps the stored values onto the widgets,
 * treating a max of 0 or less as no cap. preSave checks the text fields, and save converts them
 * back. An unchecked box or an empty field is stored as a max of 0. An info dialog is shown each
 * time a cap is saved.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

class RecordingLimitsPanel extends SettingsPanel
{
    final JCheckBox cbLimit = new JCheckBox("Limit Recording History");
    private final JTextField fLimit = new JTextField(4);
    final JTextField fMaxTransactions = new JTextField(4);
    final JLabel lMaxTransactions = new JLabel("Max Requests:");
    final RecordingSettingsPanel parent;

    public RecordingLimitsPanel(final RecordingSettingsPanel parent)
    {
        super(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.name"));
        this.parent = parent;
        setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.limits.help"));
        RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();
        // A stored max of 0 or less means there is no cap, so the box starts unchecked.
        cbLimit.setSelected(recordingConfiguration.getMaxTransactions() > 0);
        cbLimit.addItemListener(new LimitToggleListener(this, parent));
        // The field and its label start enabled only when a cap is active. This matches the
        // checkbox state just set above.
        fMaxTransactions.setEnabled(cbLimit.isSelected());
        lMaxTransactions.setEnabled(cbLimit.isSelected());
        // A value of 0 is shown as an empty field rather than "0".
        fMaxTransactions.setText(recordingConfiguration.getMaxTransactions() > 0 ? Integer.toString(recordingConfiguration.getMaxTransactions()) : "");
        fLimit.setText(Integer.toString(recordingConfiguration.getLimit()));
        setLayout(FormUtils.createFormLayout());
        JPanel panel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow]"));
        panel.setBorder(new TitledBorder("Recording Limits"));
        panel.add(cbLimit, "span,align left");
        panel.add(lMaxTransactions, "gap indent");
        panel.add(fMaxTransactions);
        panel.add(new JLabel("Recording Size Limit (MB):"));
        panel.add(fLimit);
        add(panel);
    }


    @Override
    public boolean preSave()
        throws SettingsException
    {
        // While the box is checked, the field must be non-empty and parse to more than 0. For
        // example, "" and "0" both raise SettingsException, while "250" passes.
        if(cbLimit.isSelected())
        {
            if(fMaxTransactions.getText().length() > 0)
            {
                if(prefToInt("Max Requests", fMaxTransactions.getText()) <= 0)
                    throw new SettingsException("Max Requests", "Value must be empty or greater than 0.");
            } else
            {
                throw new SettingsException("Max Requests", "Value must be empty or greater than 0.");
            }
        }
        // The size limit is passed through prefToInt whether or not the request cap is on. Its
        // return value is not used here.
        prefToInt("Recording Size Limit", fLimit.getText());
        return true;
    }

    @Override
    public boolean save()
    {
        RecordingConfiguration recordingConfiguration = ctx.getConfiguration().getRecordingConfiguration();
        recordingConfiguration.setLimit(prefToIntSafe(fLimit.getText()));
        // For example, with the box checked and "500" in the field, the dialog appears and 500 is
        // stored. With the box unchecked, 0 is stored, which the constructor reads back as an
        // unchecked box with an empty field.
        if(cbLimit.isSelected() && fMaxTransactions.getText().length() > 0)
        {
            int maxRequests = prefToIntSafe(fMaxTransactions.getText());
            // This notice is shown on every save while a cap is active, before the new max is
            // written.
            ExtendedJOptionPane.showMessage(this, "A recording limit means that old requests will automatically be cleared from the session when the limit is reached. Please ensure that the limit is set high enough so that you do not unexpectedly lose data.", "Recording Limits", JOptionPane.INFORMATION_MESSAGE);
            recordingConfiguration.setMaxTransactions(maxRequests);
        } else
        {
            recordingConfiguration.setMaxTransactions(0);
        }
        return true;
    }
}

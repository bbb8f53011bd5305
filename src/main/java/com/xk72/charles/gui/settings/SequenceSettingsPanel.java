/*
 * Settings page for the request sequence view: auto scroll, whether the filter uses a regex, and a
 * maximum number of rows. The constructor reads the values from the user-interface configuration,
 * using the keys sequence.filterRegex and sequence.maxTransactions with defaults of false and 0.
 * save writes them back under the same keys. A row limit of 0 is shown as an empty field and
 * stored again as 0 when the field is empty.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SequenceSettingsPanel extends SettingsPanel
{

    private final JCheckBox autoScroll = new JCheckBox("Auto Scroll");
    private final JCheckBox filterRegex = new JCheckBox("Filter uses regex");
    private final JTextField maxTransactions = new JTextField(5);

    public SequenceSettingsPanel()
    {
        super("Sequence");
        UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        autoScroll.setSelected(uiConfig.isAutoScroll());
        filterRegex.setSelected(uiConfig.getBooleanProperty("sequence.filterRegex", false));
        // A stored 0, which is also the default, means no row limit and is shown as an empty
        // field.
        int maxRows = uiConfig.getIntProperty("sequence.maxTransactions", 0);
        maxTransactions.setText(maxRows > 0 ? Integer.toString(maxRows) : "");
        // Regex filtering is only offered when java.util.regex is available
        try
        {
            Class.forName("java.util.regex.Pattern");
        }
        catch(ClassNotFoundException e)
        {
            // Clearing the selection as well as disabling the box makes save store false for
            // sequence.filterRegex.
            filterRegex.setEnabled(false);
            filterRegex.setSelected(false);
        }
        setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));
        add(autoScroll, "span");
        add(filterRegex, "span");
        add(new JLabel("Max Rows:"), "label");
        add(maxTransactions);
    }

    @Override
    public boolean save()
    {
        UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        uiConfig.setAutoScroll(autoScroll.isSelected());
        uiConfig.setBooleanProperty("sequence.filterRegex", filterRegex.isSelected());
        // Empty text stores 0, which the constructor shows as empty again on the next open.
        if(maxTransactions.getText().length() > 0)
        {
            try
            {
                // Text that does not parse as an int is skipped, so the previously stored row
                // limit stays in place.
                uiConfig.setIntProperty("sequence.maxTransactions", Integer.parseInt(maxTransactions.getText()));
            }
            catch(NumberFormatException e) { }
        } else
        {
            uiConfig.setIntProperty("sequence.maxTransactions", 0);
        }
        return true;
    }
}

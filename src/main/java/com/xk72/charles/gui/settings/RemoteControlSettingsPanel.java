/*
 * Settings page for the built-in web interface. It binds two checkboxes and a users table to the
 * remote-control configuration. The constructor copies the current values into the widgets and
 * wraps the users in a RemoteControlTableModel. One shared listener is attached to both
 * checkboxes. save writes the enabled flag, the anonymous flag and the table rows back to the
 * configuration.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TableHelper;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RemoteControlSettingsPanel extends SettingsPanel
{

    private final RemoteControlTableModel remoteControlTableModel;
    private final JCheckBox bEnabled = new JCheckBox("Enable Web Interface");
    private final JCheckBox bAllowAnonymous = new JCheckBox("Allow Anonymous Access");

    private final TableHelper tUsers;
    /**
     * A single listener instance is registered on both checkboxes.
     */
    private final ActionListener myEnabledActionListener = new RemoteControlToggleListener(this);

    public RemoteControlSettingsPanel()
    {
        super("Web Interface");
        RemoteControlConfiguration remoteControlConfiguration = ctx.getConfiguration().getRemoteControlConfiguration();
        remoteControlTableModel = new RemoteControlTableModel(this, remoteControlConfiguration.getUsers());
        bEnabled.setSelected(remoteControlConfiguration.isEnabled());
        bAllowAnonymous.setSelected(remoteControlConfiguration.isAllowAnonymous());
        tUsers = new TableHelper(remoteControlTableModel);
        tUsers.setSortColumn(0);
        tUsers.getTable().setShowGrid(true);
        // This is called before the listeners are attached, so the anonymous-access box starts
        // enabled only when the loaded configuration has the interface enabled.
        updateAnonymousAccess();
        bEnabled.addActionListener(myEnabledActionListener);
        bAllowAnonymous.addActionListener(myEnabledActionListener);
        setLayout(FormUtils.createFormLayout());
        add(FormUtils.createDescription("The Web Interface lets you control Charles using your web browser. You can access the Web Interface at http://control.charles/ when Charles is running. You can enable this feature and configure access control below."));
        add(bEnabled);
        add(bAllowAnonymous);
        JPanel usersPanel = tUsers.getPanel();
        usersPanel.setBorder(FormUtils.createTitledBorder("Users"));
        add(usersPanel);
    }

    /**
     * Anonymous access can be toggled only while the interface box is checked. Its selected state
     * is left unchanged, so save still writes whatever it holds.
     */
    final void updateAnonymousAccess()
    {
        bAllowAnonymous.setEnabled(bEnabled.isSelected());
    }

    @Override
    public boolean save()
    {
        RemoteControlConfiguration remoteControlConfiguration = ctx.getConfiguration().getRemoteControlConfiguration();
        remoteControlConfiguration.setEnabled(bEnabled.isSelected());
        remoteControlConfiguration.setAllowAnonymous(bAllowAnonymous.isSelected());
        // The users are taken from the table model's rows, so rows added or edited in the table
        // are stored.
        remoteControlConfiguration.setUsers(remoteControlTableModel.getRows());
        return true;
    }
}

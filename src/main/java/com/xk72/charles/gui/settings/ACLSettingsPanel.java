/*
 * Shows the access control configuration's IP ranges in an editable one-column table. Edits change
 * only the table model's own list; save writes those rows back to the configuration and then
 * applies access control through the proxy manager.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.TableEditorPanel;

import javax.swing.JTable;

/**
 * Access Control Lists.
 */
public class ACLSettingsPanel extends SettingsPanel {
	private final ACLTableModel aclTableModel;

	public ACLSettingsPanel() {
		super("Access Control");
		setLayout(FormUtils.createFillLayout());

		final AccessControlConfiguration acl = ctx.getConfiguration().getAccessControlConfiguration();
		aclTableModel = new ACLTableModel(this, acl.getIpRanges());

		final TableEditorPanel formPanel = new TableEditorPanel(aclTableModel);
		formPanel.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		formPanel.getTable().setShowGrid(true);
		formPanel.setDescription("This access control list determines who can use this Charles instance. The localhost (this machine) is always included. The default access control list is empty, meaning that no one can use Charles except from this computer.\n\nIf you would like to enable other machines to connect to this Charles instance enter IP addresses below, eg. 192.168.2.35. You can also specify subnets, eg. 192.168.2.0/24, or to allow anyone to access Charles enter 0.0.0.0/0.");

		add(formPanel.getComponent());
	}

	public boolean save() {
		// Stores the edited ranges first and then calls applyAccessControl, so the stored list is
		// in place when it is applied; the method returns true unconditionally.
		ctx.getConfiguration().getAccessControlConfiguration().setIpRanges(aclTableModel.getRows());
		ctx.getProxyManager().applyAccessControl();

		return true;
	}
}

package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DialogSupport;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.TableColumns;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * A modal dialog over one settings panel, or over several in tabs. OK checks every panel, then
 * saves them all and, unless told not to, the configuration file.
 */
public class SettingsDialog extends JDialog {
	/**
	 * What showAndWait() returns when the dialog was confirmed with OK.
	 */
	public static final int OK = 2;

	private final SettingsPanel[] panels;
	private final JTabbedPane tabs = new JTabbedPane();
	final JLabel message = new JLabel();
	/**
	 * True by default, so OK also writes the configuration file.
	 */
	private boolean saveConfig = true;
	/**
	 * Stays 0 unless ok() completes.
	 */
	private int result;

	public SettingsDialog(Window owner, SettingsPanel... panels) {
		// A single panel lends its title to the dialog, while several share "Settings". An empty
		// array fails here, because panels[0] is read.
		super(owner, panels.length == 1 ? panels[0].getTitle() : "Settings", ModalityType.APPLICATION_MODAL);
		this.panels = panels;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setLayout(new MigLayout("wrap,fill", "[grow,fill]", "[grow,fill][][]"));
		if (panels.length == 1) {
			add(panels[0]);
		} else {
			for (SettingsPanel panel : panels) {
				tabs.addTab(panel.getTitle(), panel);
			}
			add(tabs);
		}

		final JButton bHelp = new JButton("Help");
		final JButton bCancel = new JButton("Cancel");
		final JButton bOK = new JButton("OK");
		bHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With one panel there are no tabs, so that panel supplies the help.
				final SettingsPanel panel = panels.length == 1 ? panels[0] : (SettingsPanel)tabs.getSelectedComponent();
				ExtendedJOptionPane.showMessage(SettingsDialog.this, panel.getHelp(), panel.getTitle(), JOptionPane.INFORMATION_MESSAGE);
			}
		});
		// Decided only by the first panel. In tabs, the other panels' help is not checked.
		bHelp.setVisible(panels[0].getHelp() != null);
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		bOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		message.setForeground(Color.RED);
		// wmin 0 lets a long error message shrink instead of widening the dialog.
		add(message, "wmin 0");
		add(bHelp, "split 3,tag help");
		add(bCancel, "tag cancel");
		add(bOK, "tag ok");
		// Enter presses OK.
		getRootPane().setDefaultButton(bOK);
		DialogSupport.install(this);
		pack();
		setLocationRelativeTo(owner);
	}

	public void setSaveConfig(boolean saveConfig) {
		this.saveConfig = saveConfig;
	}

	/**
	 * Shows the dialog until it closes; OK when it was confirmed, else 0.
	 */
	public int showAndWait() {
		setVisible(true);
		return result;
	}

	/**
	 * The OK button: true when every panel was saved and the dialog closed.
	 */
	boolean ok() {
		// A value still in a table's cell editor is part of what is saved
		TableColumns.stopEditing(getContentPane());
		// Every panel is checked before any is saved, so a failed check leaves all settings
		// unchanged.
		for (SettingsPanel panel : panels) {
			try {
				if (!panel.preSave()) {
					// A false from preSave stops the save without setting any message here.
					return false;
				}
			} catch (SettingsException e) {
				if (panels.length > 1) {
					// The failing panel's tab is brought forward beside the red message.
					tabs.setSelectedComponent(panel);
				}
				message.setText(e.getField() + ": " + e.getMessage());
				return false;
			}
		}
		for (SettingsPanel panel : panels) {
			panel.save();
		}
		if (saveConfig) {
			CharlesContext.getInstance().saveConfiguration();
		}
		// Set before dispose. showAndWait returns once the modal dialog closes and then reads OK.
		result = OK;
		dispose();
		return true;
	}
}

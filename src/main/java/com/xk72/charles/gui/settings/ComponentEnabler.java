/*
 * Change listener that enables a component only while both the viewers panel and a given checkbox
 * are enabled or selected.
 */
package com.xk72.charles.gui.settings;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ComponentEnabler implements ChangeListener {
	private javax.swing.JCheckBox checkBox;
	private Component component;
	private ViewersSettingsPanel panel;

	ComponentEnabler(ViewersSettingsPanel panel, Component component, javax.swing.JCheckBox checkBox) {
		this.panel = panel;
		this.component = component;
		this.checkBox = checkBox;
	}

	public void stateChanged(ChangeEvent event) {
		// Disabling the whole panel overrides the checkbox, so a ticked box leaves the component
		// disabled if the panel is off.
		component.setEnabled(panel.isEnabled() && checkBox.isSelected());
	}
}

/*
 * Loads the two protobuf viewer settings into a checkbox and a seconds field, checks the field in
 * preSave() and writes both back in save(). The static getters read the same keys for the viewers,
 * so the stored timeout is in seconds while getCacheTimeout() gives milliseconds.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Viewers: whether the protobuf viewers cache the descriptor files they load, and for how long.
 */
public class ViewersSettingsPanel extends SettingsPanel {
	private static final String CACHE_DESCRIPTORS = "viewers.protobuf.cacheDescriptors";
	private static final String CACHE_TIMEOUT = "viewers.protobuf.cacheTimeout";

	private final JCheckBox cacheDescriptors = new JCheckBox("Cache Protobuf descriptor files");
	private final JTextField cacheTimeout = new JTextField(5);

	public ViewersSettingsPanel() {
		super("Viewers");
		setHelp("The Protobuf viewers read a body with the descriptor file that the desc parameter of its Content-Type names. A cached file is loaded again once it is older than the timeout.");

		cacheDescriptors.setSelected(isCacheDescriptors());
		// Stored in seconds: the default 300 gives 300000 ms here and shows as "300".
		cacheTimeout.setText(String.valueOf(getCacheTimeout() / 1000));
		final ComponentEnabler enabler = new ComponentEnabler(this, cacheTimeout, cacheDescriptors);
		cacheDescriptors.addChangeListener(enabler);
		// Runs the enabler once for the loaded state, since the listener only hears later changes.
		enabler.stateChanged(null);

		setLayout(new MigLayout("wrap,fill", "[][fill,grow]"));
		add(cacheDescriptors, "span");
		add(new JLabel("Cache timeout (seconds):"), "label");
		add(cacheTimeout);
	}

	@Override public boolean preSave() throws SettingsException {
		// Parses only to reject text that is not a number, which the dialog shows as "Cache
		// timeout: Value must be a number."; the parsed value is dropped.
		prefToInt("Cache timeout", cacheTimeout.getText());
		return true;
	}

	@Override public boolean save() {
		ui().setBooleanProperty(CACHE_DESCRIPTORS, cacheDescriptors.isSelected());
		// The text has passed preSave(), so " 60 " stores 60.
		ui().setIntProperty(CACHE_TIMEOUT, prefToIntSafe(cacheTimeout.getText()));
		return true;
	}

	public static boolean isCacheDescriptors() {
		return ui().getBooleanProperty(CACHE_DESCRIPTORS, true);
	}

	/**
	 * In milliseconds, as ProtoModelCache.loadModel takes it.
	 */
	public static long getCacheTimeout() {
		// The long multiplier keeps large second counts from overflowing int.
		return ui().getIntProperty(CACHE_TIMEOUT, 300) * 1000L;
	}

	private static UserInterfaceConfiguration ui() {
		return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
	}
}

/*
 * Stores window preferences as booleans, plus a map of named view properties kept as strings. Of
 * the flags, only enableHotkeys fires a change event, and only to listeners registered under that
 * property name. The typed helpers write each value in its string form and parse it back on read.
 * A key set through one helper can therefore be read through the other, under that getter's
 * parsing rules.
 */
package com.xk72.charles.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the window, and named boolean and int properties for the views.
 */
public class UserInterfaceConfiguration {
    private final transient PropertyChangeSupport changes = new PropertyChangeSupport(this);
    /**
     * autoScroll and both prompts default to on; enableHotkeys defaults to off.
     */
    private boolean autoScroll = true;
    private boolean promptToClearSession = true;
    private boolean promptToSaveSessions = true;
    private boolean enableHotkeys;
    private Map properties = new HashMap();

    /**
     * Listeners are registered per property name; "enableHotkeys" is the only name this class ever
     * fires.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(propertyName, listener);
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public boolean isPromptToClearSession() {
        return promptToClearSession;
    }

    public void setPromptToClearSession(boolean promptToClearSession) {
        this.promptToClearSession = promptToClearSession;
    }

    public boolean isPromptToSaveSessions() {
        return promptToSaveSessions;
    }

    public void setPromptToSaveSessions(boolean promptToSaveSessions) {
        this.promptToSaveSessions = promptToSaveSessions;
    }

    public boolean isEnableHotkeys() {
        return enableHotkeys;
    }

    public void setEnableHotkeys(boolean enableHotkeys) {
        boolean old = this.enableHotkeys;
        this.enableHotkeys = enableHotkeys;
        changes.firePropertyChange("enableHotkeys", old, enableHotkeys);
    }

    public Map getProperties() {
        return properties;
    }

    public void setProperties(Map properties) {
        this.properties = properties;
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        Object value = properties.get(name);
        // Any stored text other than "true" (case ignored) reads as false, e.g. a stored "1" gives
        // false; a missing key gives the default.
        return value != null ? Boolean.parseBoolean(value.toString()) : defaultValue;
    }

    public void setBooleanProperty(String name, boolean value) {
        // Stored as the text "true" or "false", so values from these setters are always strings.
        properties.put(name, String.valueOf(value));
    }

    public int getIntProperty(String name, int defaultValue) {
        Object value = properties.get(name);
        // Text that is not a decimal int, such as "true" written by setBooleanProperty, makes
        // Integer.parseInt throw NumberFormatException instead of returning the default.
        return value != null ? Integer.parseInt(value.toString()) : defaultValue;
    }

    public void setIntProperty(String name, int value) {
        properties.put(name, String.valueOf(value));
    }
}

package com.xk72.charles.gui.lib;

import com.xk72.net.LocationPattern;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * A labelled text field editing a LocationPattern as "host:port", with "protocol://" before it
 * and "/path" after it when those parts are edited too.
 */
public class LocationField {
  /** Always matches: protocol, host, port and the rest as the path. */
  private static final Pattern LOCATION = Pattern.compile("(?:(\\w+)://)?([^:/]*)(?::([^/]*))?(.*)");
  private final JTextField field = new JTextField(30);
  private final JPanel component = new JPanel(new MigLayout("ins 0,fillx", "[label][grow,fill]"));
  private final boolean protocol;
  private final boolean path;

  public LocationField(final String label, final boolean protocol, final boolean path) {
    this.protocol = protocol;
    this.path = path;
    component.add(new JLabel(label + ":"));
    component.add(field);
  }

  public JComponent getComponent() {
    return component;
  }

  public LocationPattern getValue() {
    final Matcher m = LOCATION.matcher(field.getText().trim());
    // Called only to fill the groups; the pattern matches any text.
    m.matches();
    return new LocationPattern(protocol ? m.group(1) : null, m.group(2), m.group(3), path ? m.group(4) : null);
  }

  public void setValue(final LocationPattern value) {
    // Parts not edited here are dropped, so the field shows only what getValue can give back.
    field.setText(value == null ? "" : new LocationPattern(protocol ? value.getProtocol() : null, value.getHost(), value.getPort(), path ? value.getPath() : null).toString());
  }
}

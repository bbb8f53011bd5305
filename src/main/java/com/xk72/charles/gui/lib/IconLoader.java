package com.xk72.charles.gui.lib;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons are the image resources /com/xk72/charles/gui/icons/SIZE/NAME.png; sizes are "menu" and
 * "tree".
 */
public final class IconLoader {
  /**
   * A missing icon is stored as null, so its lookup is not retried.
   */
  private static final Map ICONS = new HashMap();

  /**
   * A new icon from the resource, or null when there is none.
   */
  public static ImageIcon load(final String name, final String size) {
    // E.g. ("generic", "tree") reads /com/xk72/charles/gui/icons/tree/generic.png.
    final URL url = IconLoader.class.getResource("/com/xk72/charles/gui/icons/" + size + "/" + name + ".png");
    return url != null ? new ImageIcon(url) : null;
  }

  /**
   * As load, but each icon is read once and shared, since renderers ask for it on every paint.
   */
  public static Icon getIcon(final String name, final String size) {
    final String key = size + "/" + name;
    // containsKey, not a null check, so a stored null still counts as loaded.
    if (!ICONS.containsKey(key))
      ICONS.put(key, load(name, size));
    return (Icon) ICONS.get(key);
  }
}

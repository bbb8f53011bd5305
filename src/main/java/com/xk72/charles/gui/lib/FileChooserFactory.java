package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Each chooser opens in the directory the previous one was last in, and offers only the filters
 * added to it, so its current filter is always one of those.
 */
public final class FileChooserFactory {
  /**
   * Shared by every chooser; null at first, which opens the user's default directory.
   */
  private static File directory;

  public static JFileChooser createFileChooser() {
    final JFileChooser chooser = new JFileChooser(directory);
    chooser.setAcceptAllFileFilterUsed(false);
    chooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent evt) {
        // A change in any chooser becomes the start for the next one.
        directory = (File) evt.getNewValue();
      }
    });
    return chooser;
  }
}

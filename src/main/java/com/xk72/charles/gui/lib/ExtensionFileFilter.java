package com.xk72.charles.gui.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files ending in one of its extensions. Extensions are given in lower
 * case, without the dot; file names match in any case.
 */
public class ExtensionFileFilter extends FileFilter {
  private final List<String> extensions = new ArrayList<String>();
  private String description;
  private boolean extensionListInDescription = true;

  /**
   * Until extensions are added it accepts only directories.
   */
  public ExtensionFileFilter() {
  }

  public ExtensionFileFilter(final String extension, final String description) {
    extensions.add(extension);
    this.description = description;
  }

  public boolean accept(final File file) {
    // Directories pass so the chooser can still open them.
    if (file.isDirectory())
      return true;
    final String name = file.getName();
    // Only the last dot counts: "a.tar.gz" is checked as "gz", and a name without a dot is
    // refused.
    final int dot = name.lastIndexOf('.');
    // Only the file name is lowered, so an extension added in upper case never matches.
    return dot != -1 && extensions.contains(name.substring(dot + 1).toLowerCase());
  }

  /**
   * "HTTP Archive (*.har)", or only "HTTP Archive" when the list is left out.
   */
  public String getDescription() {
    if (!extensionListInDescription)
      return description;
    return description + " (*." + String.join(", *.", extensions) + ")";
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public void setExtensionListInDescription(final boolean extensionListInDescription) {
    this.extensionListInDescription = extensionListInDescription;
  }

  /**
   * The first extension, added to a file name typed without one.
   */
  public String getExtension() {
    // Throws when no extension has been added.
    return extensions.get(0);
  }

  public String[] getExtensions() {
    return extensions.toArray(new String[extensions.size()]);
  }

  public void addExtensions(final String[] extensions) {
    Collections.addAll(this.extensions, extensions);
  }
}

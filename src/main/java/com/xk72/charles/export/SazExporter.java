/*
 * Supplies the "saz" extension and its description text to the Exporter base class.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.OutputStream;

public final class SazExporter extends Exporter {
  private static String extension = "saz";
  private static String description = "Fiddler session";

  @Override
  public final void export(Session session, OutputStream os) {
  }

  @Override
  public final String getExtension() {
    return extension;
  }

  @Override
  public final String getDescription() {
    return description;
  }
}

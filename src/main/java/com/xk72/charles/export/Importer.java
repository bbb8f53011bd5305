package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.File;
import java.io.IOException;

/**
 * Reads a file into a session; a null session makes a new one.
 */
public interface Importer {

  /**
   * The returned session holds what was read; with null passed it is a new one.
   */
  Session read(File file, Session session) throws IOException;
}

package com.xk72.charles.gui.transaction;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Words an exception for a user: its message, or its kind when it has none.
 */
public final class ExceptionFormatter {

  public static String format(final Exception e) {
    final String message = e.getMessage();
    if (e instanceof UnknownHostException)
      return "Unknown host: " + message;
    if (e instanceof FileNotFoundException)
      return "File not found: " + message;
    // Connection errors without a message get a plain wording instead of the class name.
    if (e instanceof ConnectException || e instanceof SocketTimeoutException)
      return message != null ? message : "Connection failed";
    // Any other exception: its message, else its simple class name, such as "EOFException".
    return message != null ? message : e.getClass().getSimpleName();
  }
}

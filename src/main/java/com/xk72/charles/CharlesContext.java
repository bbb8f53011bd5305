package com.xk72.charles;

/**
 * The program's one context.
 */
public class CharlesContext {
  private static CharlesContext instance;

  public static synchronized CharlesContext getInstance() {
    if (instance == null)
      instance = new CharlesContext();
    return instance;
  }

  public String getVersionName() {
    final String version = CharlesContext.class.getPackage().getImplementationVersion();
    return version != null ? version : "1.0";
  }
}

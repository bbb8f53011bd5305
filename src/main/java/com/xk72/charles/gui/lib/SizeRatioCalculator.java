package com.xk72.charles.gui.lib;

import java.text.NumberFormat;

/**
 * How much smaller an encoded body is than its decoded form, as a percentage.
 */
public final class SizeRatioCalculator {
  private final NumberFormat format = NumberFormat.getPercentInstance();

  /**
   * 2500 bytes sent for 10000 decoded gives "75%"; nothing decoded gives "-".
   */
  public final String formatRatio(final long size, final long decodedSize) {
    if (decodedSize <= 0)
      return "-";
    // A larger encoded body gives a negative percentage, e.g. 12000 for 10000 gives "-20%".
    return format.format(1.0 - (double) size / decodedSize);
  }
}

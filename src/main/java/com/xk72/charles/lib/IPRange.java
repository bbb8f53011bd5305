/*
 * setRange parses the text into address bytes and a prefix length, and matches compares the first
 * prefix bits of another address with those bytes. Text without a slash gets the full bit length,
 * so it matches exactly one address.
 */
package com.xk72.charles.lib;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv4 or IPv6 address, or a CIDR range such as "192.168.2.0/24". Only literal addresses are
 * accepted, so no name is ever looked up.
 */
public final class IPRange {
  /**
   * The trimmed text as given, returned by toString.
   */
  private String range;
  private byte[] address;
  private int prefix;

  /** For XMLEncoder. */
  public IPRange() {
  }

  public IPRange(String text) {
    setRange(text);
  }

  public final String getRange() {
    return range;
  }

  public final void setRange(String text) {
    String t = text.trim();
    int slash = t.indexOf('/');
    String host = slash != -1 ? t.substring(0, slash) : t;
    // A colon selects IPv6 parsing; anything else must be a dotted IPv4 address.
    byte[] a = host.indexOf(':') != -1 ? parseV6(host) : parseV4(host);
    // With no slash the prefix is 32 for IPv4 and 128 for IPv6; text after the slash that is not a
    // number throws NumberFormatException.
    int p = slash != -1 ? Integer.parseInt(t.substring(slash + 1)) : a.length * 8;
    if (p < 0 || p > a.length * 8) {
      throw new IllegalArgumentException("Bad prefix length: " + text);
    }
    // The fields are set only after every check passes, so a call that throws leaves the earlier
    // range in place.
    range = t;
    address = a;
    prefix = p;
  }

  private static byte[] parseV4(String host) {
    String[] parts = host.split("\\.", -1);
    if (parts.length != 4) {
      throw new IllegalArgumentException("Not an IP address: " + host);
    }
    byte[] a = new byte[4];
    for (int i = 0; i < 4; i++) {
      // Each part must be one to three digits and at most 255: "256" or an empty part fails, while
      // "010" is accepted as 10.
      if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
        throw new IllegalArgumentException("Not an IP address: " + host);
      }
      a[i] = (byte) Integer.parseInt(parts[i]);
    }
    return a;
  }

  private static byte[] parseV6(String host) {
    // Only hex digits, colons and dots pass, which also admits forms that end in a dotted IPv4
    // part.
    if (!host.matches("[0-9a-fA-F:.]+")) {
      throw new IllegalArgumentException("Not an IP address: " + host);
    }
    try {
      // Brackets make InetAddress parse the literal and never fall back to a name lookup
      return InetAddress.getByName("[" + host + "]").getAddress();
    } catch (UnknownHostException e) {
      throw new IllegalArgumentException("Not an IP address: " + host);
    }
  }

  public final boolean matches(InetAddress other) {
    byte[] b = other.getAddress();
    if (b.length != address.length) {
      return false;
    }
    for (int i = 0; i < prefix; i++) {
      int mask = 0x80 >> (i % 8);
      if ((b[i / 8] & mask) != (address[i / 8] & mask)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final String toString() {
    return range;
  }
}

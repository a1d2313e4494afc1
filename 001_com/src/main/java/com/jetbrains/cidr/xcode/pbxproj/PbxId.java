/*
 * Wraps an object id string with case-sensitive equality and hashing, orders ids
 * case-insensitively with nulls first, and generates new uppercase hex ids of 24 characters.
 */
package com.jetbrains.cidr.xcode.pbxproj;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.SystemProperties;

import java.math.BigInteger;
import java.util.Comparator;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public class PbxId {
  /**
   * At most five hex digits of the user name's hash, uppercased; every generated id starts with
   * them.
   */
  private static final String userPrefix = StringUtil.toUpperCase(StringUtil.first(Integer.toHexString(SystemProperties.getUserName().hashCode()), 5, false));
  private static final String HEX_DIGITS = "0123456789ABCDEF";
  private static final Random random = new Random();

  public static final PbxId NONE = fromString("");

  public static final Comparator<PbxId> COMPARATOR = new Comparator<PbxId>() {
    @Override
    public int compare(PbxId o1, PbxId o2) {
      if (o1 == null) return o2 == null ? 0 : -1;
      if (o2 == null) return 1;
      return o1.asString().compareToIgnoreCase(o2.asString());
    }
  };

  @NotNull
  private final String text;

  private PbxId(@NotNull String text) {
    this.text = text;
  }

  public static PbxId fromString(@NotNull String idString) {
    return new PbxId(idString);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || o instanceof PbxId && text.equals(((PbxId)o).text);
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  @NotNull
  public String asString() {
    return text;
  }

  @Override
  public String toString() {
    return text;
  }
  
  /**
   * Reads the id as hexadecimal and adds one. Leading zeros are lost, so 00FF becomes 100, and
   * text that is not hex throws NumberFormatException.
   */
  public PbxId nextUniqueId() {
    return fromString((new BigInteger(text, 16).add(BigInteger.valueOf(1))).toString(16).toUpperCase());
  }

  public static PbxId newUniqueId() {
    final StringBuilder sb = StringBuilderSpinAllocator.alloc();
    try {
      sb.append(userPrefix);
      // Random digits fill the rest of the 24 characters, so a five-character prefix leaves 19.
      final int limit = 24 - sb.length();
      for (int i = 0; i < limit; i++) {
        sb.append(HEX_DIGITS.charAt(random.nextInt(HEX_DIGITS.length())));
      }
      return fromString(sb.toString());
    }
    finally {
      StringBuilderSpinAllocator.dispose(sb);
    }
  }
}

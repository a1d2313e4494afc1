package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;

/** How Xcode turns a text into a build setting's identifier part (as its {@code :rfc1034identifier}/{@code :c99extidentifier} do). */
public final class BuildSettingFormat {
  private BuildSettingFormat() {
  }

  /**
   * Every character that is not a letter or digit becomes {@code escapeCharacter}; a dot is kept unless
   * {@code replaceDots}; for a C identifier ({@code c99Identifier}) a leading digit gets {@code escapeCharacter} before it.
   */
  @NotNull
  public static String escape(@NotNull String s, char escapeCharacter, boolean replaceDots, boolean c99Identifier) {
    StringBuilder sb = new StringBuilder(s.length() + 1);
    if (c99Identifier && !s.isEmpty() && Character.isDigit(s.charAt(0))) sb.append(escapeCharacter);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      sb.append(Character.isLetterOrDigit(c) || c == '.' && !replaceDots ? c : escapeCharacter);
    }
    return sb.toString();
  }
}

/*
 * Maps Xcode language id strings to five language constants, each holding its id.
 */
package com.jetbrains.cidr.xcode.frameworks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum AppleLanguage {
  C("xcode.lang.c"),
  CPP("xcode.lang.cpp"),
  OBJC("xcode.lang.objc"),
  OBJCPP("xcode.lang.objcpp"),
  REZ("xcode.lang.rez");

  @NotNull
  private final String id;

  AppleLanguage(String id) {
    this.id = id;
  }

  @NotNull
  public String getId() {
    return id;
  }

  /**
   * Scans every constant in order and returns null when no id matches, including for a null id.
   */
  @Nullable
  public static AppleLanguage findById(@Nullable String id) {
    for (AppleLanguage language : values()) {
      if (language.id.equals(id)) {
        return language;
      }
    }
    return null;
  }
}

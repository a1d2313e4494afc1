package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;

/** One path of a path-list build setting as written (macros unexpanded), and whether it is searched recursively. */
public final class UnresolvedPathListEntry {
  @NotNull private final String myUnresolvedValue;
  private final boolean myRecursive;

  public UnresolvedPathListEntry(@NotNull String unresolvedValue, boolean recursive) {
    myUnresolvedValue = unresolvedValue;
    myRecursive = recursive;
  }

  @NotNull
  public String getUnresolvedValue() {
    return myUnresolvedValue;
  }

  public boolean isRecursive() {
    return myRecursive;
  }
}

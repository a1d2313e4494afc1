// Stand-in for the C-family engine: the variant part of a resolve configuration's name (a build configuration, maybe with its SDK and architecture).
package com.jetbrains.cidr.lang.workspace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class OCVariant {
  private final @Nullable String myPrefix;
  private final @NotNull String myName;

  public OCVariant(@NotNull String name) {
    this(null, name);
  }

  /** A variant "prefix | name", e.g. "iOS Simulator [arm64] | Debug". */
  public OCVariant(@Nullable String prefix, @NotNull String name) {
    myPrefix = prefix;
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @Nullable String getPrefix() {
    return myPrefix;
  }

  public @NotNull String getDisplayName() {
    return myPrefix == null ? myName : myName + " | " + myPrefix;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof OCVariant && Objects.equals(myPrefix, ((OCVariant)o).myPrefix) && myName.equals(((OCVariant)o).myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myPrefix, myName);
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}

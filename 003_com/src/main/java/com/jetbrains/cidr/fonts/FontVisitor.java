package com.jetbrains.cidr.fonts;

import org.jetbrains.annotations.NotNull;

/** Receives the fonts IOSFontProvider reads, family by family. */
public interface FontVisitor {
  void startFamily(@NotNull String family);

  void font(@NotNull String name, @NotNull String style);

  default void endFamily(@NotNull String family) {
  }
}

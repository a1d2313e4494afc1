package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The localized variants of one file (e.g. Localizable.strings in each language folder). */
public class PBXVariantGroup extends PBXCompositeGroup {
  public PBXVariantGroup(@NotNull PBXProjectFile projectFile) {
    super(projectFile);
  }
}

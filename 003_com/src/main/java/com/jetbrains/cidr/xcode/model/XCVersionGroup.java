package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The versions of one data model (.xcdatamodeld), with the current one. */
public class XCVersionGroup extends PBXCompositeGroup {
  public XCVersionGroup(@NotNull PBXProjectFile projectFile) {
    super(projectFile);
  }

  @Nullable
  public PBXFileReference getCurrentVersion() {
    return resolveAttribute("currentVersion", PBXFileReference.class);
  }

  @Override
  public boolean isVirtual() {
    return false;
  }
}

package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** An object shown in the project: a reference (file or group) or a target. */
public abstract class PBXContainerItem extends PBXObject {
  protected PBXContainerItem(@NotNull PBXProjectFile file) {
    super(file);
  }

  @NotNull
  public abstract String getDisplayName();
}

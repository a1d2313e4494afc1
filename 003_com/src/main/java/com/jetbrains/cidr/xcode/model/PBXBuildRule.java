package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** A custom rule of a target: how files of a type or name pattern are built. */
public class PBXBuildRule extends PBXObject {
  public PBXBuildRule(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Override
  public String getComment() {
    return "PBXBuildRule";
  }
}

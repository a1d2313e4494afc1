package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The build phase of kind {@link PBXBuildPhase.Type#REZ}. */
public class PBXRezBuildPhase extends PBXBuildPhase {
  public PBXRezBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.REZ);
  }
}

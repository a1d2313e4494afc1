package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The build phase of kind {@link PBXBuildPhase.Type#RESOURCES}. */
public class PBXResourcesBuildPhase extends PBXBuildPhase {
  public PBXResourcesBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.RESOURCES);
  }
}

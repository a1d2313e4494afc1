package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The build phase of kind {@link PBXBuildPhase.Type#FRAMEWORKS}. */
public class PBXFrameworksBuildPhase extends PBXBuildPhase {
  public PBXFrameworksBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.FRAMEWORKS);
  }
}

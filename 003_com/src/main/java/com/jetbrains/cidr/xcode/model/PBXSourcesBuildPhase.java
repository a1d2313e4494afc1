package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The build phase of kind {@link PBXBuildPhase.Type#SOURCES}. */
public class PBXSourcesBuildPhase extends PBXBuildPhase {
  public PBXSourcesBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.SOURCES);
  }
}

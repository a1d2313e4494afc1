package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The build phase of kind {@link PBXBuildPhase.Type#HEADERS}. */
public class PBXHeadersBuildPhase extends PBXBuildPhase {
  public PBXHeadersBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.HEADERS);
  }
}

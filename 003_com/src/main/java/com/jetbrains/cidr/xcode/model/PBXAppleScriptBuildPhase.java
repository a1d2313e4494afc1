package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The build phase of kind {@link PBXBuildPhase.Type#APPLE_SCRIPT}. */
public class PBXAppleScriptBuildPhase extends PBXBuildPhase {
  public PBXAppleScriptBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.APPLE_SCRIPT);
  }
}

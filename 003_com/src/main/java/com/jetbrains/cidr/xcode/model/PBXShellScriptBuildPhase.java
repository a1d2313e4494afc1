package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** The build phase of kind {@link PBXBuildPhase.Type#SHELL_SCRIPT}. */
public class PBXShellScriptBuildPhase extends PBXBuildPhase {
  public PBXShellScriptBuildPhase(@NotNull PBXProjectFile projectFile) {
    super(projectFile, Type.SHELL_SCRIPT);
  }
}

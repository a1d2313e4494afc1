package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

/** Questions about the contents of a project file's targets. */
public final class ProjectFileUtil {
  private ProjectFileUtil() {
  }

  /** Whether the target runs shell scripts when it is built (a project with such targets asks to be trusted first). */
  public static boolean hasScriptPhases(@NotNull PBXTarget target) {
    return !target.getBuildPhases(PBXBuildPhase.Type.SHELL_SCRIPT).isEmpty();
  }
}

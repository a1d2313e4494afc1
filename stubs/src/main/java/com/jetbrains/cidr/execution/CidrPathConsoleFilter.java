// Stand-in for the C-family engine: the console filter that links file paths in build output (no console here).
package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.nio.file.Path;

public class CidrPathConsoleFilter {
  public CidrPathConsoleFilter(Project project, CidrToolEnvironment environment, Path baseDir) {
  }
}

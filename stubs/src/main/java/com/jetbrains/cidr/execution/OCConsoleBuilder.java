// Stand-in for the C-family engine: only what this program calls.
package com.jetbrains.cidr.execution;

import com.intellij.openapi.project.Project;

import java.io.File;

public class OCConsoleBuilder {
  public static File getProjectBaseDir(Project project) {
    String path = project.getBasePath();
    return path == null ? null : new File(path);
  }
}

// Stand-in for the C-family engine: the console filters of a debug session (links to files under the project dir).
package com.jetbrains.cidr.execution;

import com.intellij.execution.filters.ConsoleFilterProvider;
import com.intellij.openapi.project.Project;

import java.io.File;

public class CidrDebugConsoleFilterProvider implements ConsoleFilterProvider {
  private final Project myProject;
  private final File myBaseDir;

  public CidrDebugConsoleFilterProvider(Project project, File baseDir) {
    myProject = project;
    myBaseDir = baseDir;
  }

  @Override
  public com.intellij.execution.filters.Filter[] getDefaultFilters(Project project) {
    return com.intellij.execution.filters.Filter.EMPTY_ARRAY;
  }

  public File getBaseDir() {
    return myBaseDir;
  }
}

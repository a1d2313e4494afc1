// Stand-in for the IDE platform: makes the text console of a project (a console that keeps its text).
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

public class TextConsoleBuilderImpl {
  private final Project myProject;

  public TextConsoleBuilderImpl(Project project) {
    myProject = project;
  }

  public ConsoleView getConsole() {
    return new ConsoleViewImpl(myProject, null, false, true);
  }
}

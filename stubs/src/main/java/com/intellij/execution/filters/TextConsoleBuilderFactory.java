// Stand-in for the IDE platform: only what this program calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

public abstract class TextConsoleBuilderFactory {
  /**
   * A fixed instance here; the platform's getInstance fetches an application service.
   */
  private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory() {
    @Override
    public TextConsoleBuilder createBuilder(Project project) {
      return new TextConsoleBuilder() {
        @Override
        public com.intellij.execution.ui.ConsoleView getConsole() {
          return new TextConsoleBuilderImpl(project).getConsole();
        }
      };
    }
  };

  public static TextConsoleBuilderFactory getInstance() {
    return INSTANCE;
  }

  public abstract TextConsoleBuilder createBuilder(Project project);
}

// Stand-in for the IDE platform: where completion runs, handed to weighers.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.project.Project;

public class CompletionLocation {
  private final Project project;

  public CompletionLocation(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }
}

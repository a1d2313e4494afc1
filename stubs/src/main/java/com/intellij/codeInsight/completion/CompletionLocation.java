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

  private CompletionParameters parameters;

  public CompletionLocation(CompletionParameters parameters) {
    this(parameters.getPosition() == null ? null : parameters.getPosition().getProject());
    this.parameters = parameters;
  }

  public CompletionParameters getCompletionParameters() {
    return parameters;
  }

  public CompletionType getCompletionType() {
    // A location built from a project alone has no parameters, so this stub answers BASIC; the
    // platform's location is always built from parameters and reads the type from them.
    return parameters == null ? CompletionType.BASIC : parameters.getCompletionType();
  }
}

// Stand-in for the IDE platform: reruns highlighting (the host highlights on request: nothing to restart).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class DaemonCodeAnalyzer {
  private final Project myProject;
  private int myRestarts;

  protected DaemonCodeAnalyzer(Project project) {
    myProject = project;
  }

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return new DaemonCodeAnalyzer(project);
  }

  public void restart() {
    myRestarts++;
  }

  public void restart(PsiFile file) {
    myRestarts++;
  }

  public Project getProject() {
    return myProject;
  }
}

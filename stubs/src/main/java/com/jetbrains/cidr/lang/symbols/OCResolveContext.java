// Stand-in for the C-family engine: where a name or type is resolved (the project and the file, if any).
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OCResolveContext {
  private final Project myProject;
  private final PsiFile myFile;

  public OCResolveContext(Project project, PsiFile file) {
    myProject = project;
    myFile = file;
  }

  public Project getProject() {
    return myProject;
  }

  public PsiFile getFile() {
    return myFile;
  }
}

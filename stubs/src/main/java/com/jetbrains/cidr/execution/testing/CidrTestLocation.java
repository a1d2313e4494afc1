// Stand-in for the C-family engine: the source place of a test scope element (the element it starts at in its file).
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class CidrTestLocation extends Location<PsiElement> {
  private final Project myProject;
  private final CidrTestScopeElement myElement;
  private final String myProtocol;

  public CidrTestLocation(Project project, CidrTestScopeElement element, String protocol) {
    myProject = project;
    myElement = element;
    myProtocol = protocol;
  }

  public String getProtocol() {
    return myProtocol;
  }

  @Override
  public PsiElement getPsiElement() {
    return myElement.findElement(myProject);
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}

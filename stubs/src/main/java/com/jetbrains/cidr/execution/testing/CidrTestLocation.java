// Stand-in for the C-family engine: the source place of a test scope element (the element it starts at in its file).
package com.jetbrains.cidr.execution.testing;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class CidrTestLocation<T extends CidrTestScopeElement> extends Location<PsiElement> {
  private final Project myProject;
  private final T myElement;
  private final String myProtocol;

  public CidrTestLocation(Project project, T element, String protocol) {
    myProject = project;
    myElement = element;
    myProtocol = protocol;
  }

  /** The protocol of the test locations this place came from (e.g. `ocunit`). */
  public String getProtocolPrefix() {
    return myProtocol;
  }

  public T getTestScopeElement() {
    return myElement;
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

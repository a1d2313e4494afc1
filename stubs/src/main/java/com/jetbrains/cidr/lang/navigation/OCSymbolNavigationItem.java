// Stand-in for the C-family engine: an item of a Go to list that stands for a symbol of a project.
package com.jetbrains.cidr.lang.navigation;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public class OCSymbolNavigationItem {
  private final OCSymbol mySymbol;
  private final Project myProject;

  public OCSymbolNavigationItem(OCSymbol symbol, Project project) {
    mySymbol = symbol;
    myProject = project;
  }

  public OCSymbol getSymbol() {
    return mySymbol;
  }

  public Project getProject() {
    return myProject;
  }
}

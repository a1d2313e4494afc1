// Stand-in for the C-family engine: the made-up PSI element of a C-family symbol.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;

public class OCSymbolHolderVirtualPsiElement extends OCSymbolHolderBase<OCSymbol> {
  public OCSymbolHolderVirtualPsiElement(OCSymbol symbol, Project project) {
    super(symbol, project);
  }
}

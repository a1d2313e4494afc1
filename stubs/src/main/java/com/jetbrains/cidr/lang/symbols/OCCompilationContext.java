// Stand-in for the C-family engine: the compilation context a symbol is shown in.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.openapi.project.Project;

public final class OCCompilationContext {
  private OCCompilationContext() {
  }

  public static OCCompilationContext create(OCSymbol symbol, Project project) {
    return new OCCompilationContext();
  }
}

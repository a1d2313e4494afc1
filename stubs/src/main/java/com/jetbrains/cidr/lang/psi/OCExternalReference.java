// Stand-in for the C-family engine: a reference into C-family code from a file of another tool (Interface Builder,
// Core Data); the tool's name is shown with its usages.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCExternalReference<T extends OCSymbol> extends com.intellij.psi.PsiReference {
  String getExternalComponentName();
}

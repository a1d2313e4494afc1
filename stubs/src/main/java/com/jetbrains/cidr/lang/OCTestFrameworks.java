// Stand-in for the C-family engine: test frameworks (XCTest): whether a symbol is a test class or test method.
package com.jetbrains.cidr.lang;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public final class OCTestFrameworks {
  private OCTestFrameworks() {
  }

  /** A class whose name ends with Tests or Test (the XCTest convention). */
  public static boolean isTestClassOrStruct(OCSymbol symbol, PsiElement element, Project project) {
    String name = symbol != null ? symbol.getName() : null;
    return name != null && (name.endsWith("Tests") || name.endsWith("Test"));
  }

  /** A method named test... of a test class (the XCTest convention). */
  public static boolean isTestMethodOrFunction(OCSymbol symbol, PsiElement element, Project project) {
    String name = symbol != null ? symbol.getName() : null;
    if (name == null || !name.startsWith("test") || name.length() == 4) return false;
    OCSymbol parent = symbol.getParent();
    return parent == null || isTestClassOrStruct(parent, null, project);
  }
}

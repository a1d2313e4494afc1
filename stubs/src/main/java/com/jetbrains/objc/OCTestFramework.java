// Stand-in for the C-family engine in its older form: a unit-test framework that tells test classes and test
// methods among C-family symbols and PSI.
package com.jetbrains.objc;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCTestFramework {
  boolean isTestClass(OCSymbol symbol);

  boolean isTestClass(PsiElement element);

  boolean isTestMethod(OCSymbol symbol);
}

/*
 * Recognises Google Test classes from symbols only: a struct symbol counts when a Google Test name
 * can be extracted from it. PSI elements and method symbols are never reported as tests.
 */
package com.jetbrains.objc;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.execution.testing.CidrTestUtil;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import org.jetbrains.annotations.Nullable;

public class OCGoogleTestFramework implements OCTestFramework {
  @Override
  public boolean isTestClass(@Nullable OCSymbol symbol) {
    return symbol instanceof OCStructSymbol && CidrTestUtil.extractGoogleTestName((OCStructSymbol)symbol) != null;
  }

  @Override
  public boolean isTestClass(@Nullable PsiElement element) {
    return false;
  }

  @Override
  public boolean isTestMethod(@Nullable OCSymbol symbol) {
    return false;
  }
}

// Stand-in for the C-family engine: the fix importing the headers that declare the symbols an element names. No
// C-family headers are indexed here, so there is nothing to import.
package com.jetbrains.cidr.lang.quickfixes;

import com.intellij.psi.PsiElement;

public final class OCImportSymbolFix {
  private OCImportSymbolFix() {
  }

  /** Imports what the element and its children name (nothing is indexed to import from here). */
  public static void fixAllSymbolsRecursively(PsiElement element) {
  }
}

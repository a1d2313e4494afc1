// Stand-in for the C-family engine: helpers of the C-family rename.
package com.jetbrains.cidr.lang.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCLocalizedString;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public final class OCRenameUtil {
  private OCRenameUtil() {
  }

  /** The symbol a rename at the element renames: a declarator's symbol, a localized string's key; null for others. */
  public static OCSymbol getSymbolToRename(PsiElement element) {
    if (element instanceof OCLocalizedString) return ((OCLocalizedString)element).getSymbol();
    if (element instanceof OCSymbolDeclarator) return ((OCSymbolDeclarator<?>)element).getSymbol();
    return null;
  }
}

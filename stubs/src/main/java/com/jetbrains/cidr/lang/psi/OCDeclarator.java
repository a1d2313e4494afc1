// Stand-in for the C-family engine: one declared name of a C-family declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCDeclarator extends OCSymbolDeclarator<com.jetbrains.cidr.lang.symbols.OCSymbol> {

  /** The initializer expressions (after `=` or in braces). */
  default java.util.List<OCExpression> getInitializers() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
  }

  /** The declared name: the symbol's, else the text. */
  default String getName() {
    com.jetbrains.cidr.lang.symbols.OCSymbol symbol = getSymbol();
    return symbol != null ? symbol.getName() : getText().trim();
  }
}

// Stand-in for the C-family engine: a localized string (a key of a .strings file with its value).
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;

public interface OCLocalizedString extends PsiElement, com.intellij.psi.PsiNamedElement {
  /** The key with its escapes resolved. */
  String getKey();

  /** The value with its escapes resolved. */
  String getUnescapedValue();

  /** The symbol of the string's key. */
  com.jetbrains.cidr.lang.symbols.OCSymbol getSymbol();
}

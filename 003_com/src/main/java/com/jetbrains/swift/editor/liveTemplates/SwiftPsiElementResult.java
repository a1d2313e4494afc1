/*
 * Wraps a Swift symbol as a template result whose PSI element is the symbol's located definition.
 * The symbol itself is kept so that its type can decide how the result is rendered as text.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.template.PsiElementResult;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

public class SwiftPsiElementResult extends PsiElementResult {
  private final SwiftSymbol mySymbol;

  public SwiftPsiElementResult(SwiftSymbol symbol) {
    super(symbol.locateDefinition(symbol.getProject()));
    mySymbol = symbol;
  }

  @Override
  public String toString() {
    SwiftType swiftType = mySymbol.getSwiftType();
    // Function-typed symbols render as their name followed by empty parentheses, for example
    // count(); other symbols use the definition's name, and the default text is the fallback.
    if (swiftType instanceof SwiftFunctionType) {
      return mySymbol.getName() + "()";
    }
    final PsiElement element = getElement();
    if (element instanceof PsiNamedElement) {
      return ((PsiNamedElement)element).getName();
    }
    return super.toString();
  }
}

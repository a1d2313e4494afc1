/*
 * Template result wrapping a Swift symbol. It points at the symbol's definition element and
 * renders as the text to insert: the name plus "()" for function-typed symbols, otherwise the
 * named element's name.
 */
package com.jetbrains.swift.editor.liveTemplates;

import com.intellij.codeInsight.template.PsiElementResult;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

public class SwiftPsiElementResult extends PsiElementResult {
  SwiftSymbol mySymbol;

  public SwiftPsiElementResult(SwiftSymbol symbol) {
    super(symbol.locateDefinition());
    mySymbol = symbol;
  }

  @Override
  public String toString() {
    SwiftType type = mySymbol.getSwiftType();
    // Example: a function symbol `load` renders as "load()"; other symbols fall back to the PSI
    // element's name or the superclass text.
    if (type instanceof SwiftFunctionType) {
      return mySymbol.getName() + "()";
    }
    if (getElement() instanceof PsiNamedElement) {
      return ((PsiNamedElement)getElement()).getName();
    }

    return super.toString();
  }
}

/*
 * Reference from a constructor definition to another constructor, with its range placed on the
 * definition's own name identifier.
 */
package com.jetbrains.objc.search.constructors;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;

public class OCConstructorReferenceFromOtherConstructor extends OCBaseConstructorReference {

  public OCConstructorReferenceFromOtherConstructor(OCFunctionDefinition element,
                                                    OCSymbolDeclarator resolveScope,
                                                    OCFunctionSymbol constructorSymbol) {
    super(element, resolveScope, constructorSymbol);
  }

  @Override
  public TextRange getRangeInElement() {
    PsiElement referenceName = ((OCFunctionDefinition)myElement).getNameIdentifier();
    // The range is the identifier's offset in its parent plus its text length, so Foo at offset 5
    // gives 5 to 8; when there is no identifier the range is empty.
    return referenceName != null ? TextRange.from(referenceName.getStartOffsetInParent(), referenceName.getTextLength())
                                 : TextRange.EMPTY_RANGE;
  }
}

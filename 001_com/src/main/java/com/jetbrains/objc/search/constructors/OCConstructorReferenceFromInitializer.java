/*
 * Reference from a constructor's field initializer to the constructor it calls, whose highlighted
 * range covers only the name written in the initializer.
 */
package com.jetbrains.objc.search.constructors;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCConstructorFieldInitializer;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;

public class OCConstructorReferenceFromInitializer extends OCBaseConstructorReference {

  public OCConstructorReferenceFromInitializer(OCConstructorFieldInitializer element,
                                               OCSymbolDeclarator resolveScope,
                                               OCFunctionSymbol constructorSymbol) {
    super(element, resolveScope, constructorSymbol);
  }

  @Override
  public TextRange getRangeInElement() {
    PsiElement referenceName = ((OCConstructorFieldInitializer)myElement).getReferenceElement().getNameIdentifier();
    // The range starts at the identifier's offset within its parent and spans its text, so a name
    // foo at offset 0 gives 0 to 3; without an identifier the range is empty.
    return referenceName != null ? TextRange.from(referenceName.getStartOffsetInParent(), referenceName.getTextLength())
                                 : TextRange.EMPTY_RANGE;
  }
}

/*
 * Resolves an Interface Builder class reference by looking up the name from getClassName as an
 * Objective-C class in the element's project, without any local context, and reports class symbols
 * as its only resolve target.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.ContextFreeResolveUtil;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;

import java.util.Collections;
import java.util.List;

public abstract class IBClassReference extends IBReference<OCClassSymbol> {
  public IBClassReference(PsiElement element) {
    super(element);
  }

  @Override
  public OCClassSymbol resolveToSymbol() {
    return ContextFreeResolveUtil.resolveToClass(getClassName(), getElement().getProject());
  }

  protected abstract String getClassName();

  @Override
  public List<Class<OCClassSymbol>> getResolveImage() {
    return Collections.singletonList(OCClassSymbol.class);
  }
}

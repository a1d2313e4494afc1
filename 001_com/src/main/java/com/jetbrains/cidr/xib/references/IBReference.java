/*
 * Base for context-free references from Interface Builder documents to Objective-C symbols. Each
 * subclass declares which symbol kinds it can resolve to, and the external component is reported
 * under a fixed display name.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.ContextFreeSymbolReference;
import com.jetbrains.cidr.lang.psi.OCExternalReference;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.List;

public abstract class IBReference<T extends OCSymbol> extends ContextFreeSymbolReference<T> implements OCExternalReference<T> {
  public IBReference(PsiElement element) {
    super(element, true);
  }

  public abstract List<Class<T>> getResolveImage();

  @Override
  public String getExternalComponentName() {
    return "Interface Builder";
  }
}

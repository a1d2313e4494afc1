/*
 * Uses the connection's source reference to find the class that owns the outlet, and resolves only
 * to properties or instance variables.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.xib.dom.IBConnection;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.List;

public class XIBOutletReference extends XIBConnectionReference {
  public XIBOutletReference(PsiElement element) {
    super(element);
  }

  @Override
  protected int getRef(IBConnection connection) {
    return connection.getSourceRef();
  }

  @Override
  public List<Class<? extends OCSymbol>> getResolveImage() {
    return OUTLET_RESOLVE_IMAGE;
  }
}

/*
 * Picks which end of a XIB connection names the owner of an action and resolves only to methods.
 */
package com.jetbrains.cidr.xib.references;

import com.intellij.psi.PsiElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.jetbrains.cidr.xib.dom.IBConnection;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.List;

public class XIBActionReference extends XIBConnectionReference {
  public XIBActionReference(PsiElement element) {
    super(element);
  }

  @Override
  protected int getRef(IBConnection connection) {
    GenericAttributeValue ibClass = connection.getIBClass();
    // The source reference is used only for connections whose class is IBActionConnection. Every
    // other case, including a missing class attribute, uses the destination reference.
    if (ibClass != null && "IBActionConnection".equals(ibClass.getValue())) {
      return connection.getSourceRef();
    }
    return connection.getDestinationRef();
  }

  @Override
  public List<Class<? extends OCSymbol>> getResolveImage() {
    return ACTION_RESOLVE_IMAGE;
  }
}

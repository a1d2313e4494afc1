// Stand-in for the C-family engine: what a Generate action in an Objective-C class works on: the class, its
// @implementation and the element at the caret; valid where the class has an implementation.
package com.jetbrains.cidr.lang.generate.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol;
import com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol;
import com.jetbrains.cidr.lang.types.OCObjectType;

import java.util.List;

public abstract class OCObjCActionContext<M extends OCSymbol> {
  protected final OCClassSymbol myParent;
  protected final PsiElement myContext;
  protected final OCObjectType myType;
  protected final OCImplementationSymbol myImplementationSymbol;

  public OCObjCActionContext(OCClassSymbol parent, PsiElement context, OCObjectType type) {
    myParent = parent;
    myContext = context;
    myType = type;
    myImplementationSymbol = parent instanceof OCImplementationSymbol ? (OCImplementationSymbol)parent : parent.getMainImplementation();
  }

  protected abstract Class<M> getMemberSymbolClass();

  public abstract List<? extends OCSymbol> getSymbolsToModify();

  public boolean isValid() {
    return myImplementationSymbol != null;
  }
}

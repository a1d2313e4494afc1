// Stand-in for the C-family engine: what a Generate action works on: the symbol that gets the generated members,
// the element at the caret, the member candidates offered and, for the chooser, each candidate's parents.
package com.jetbrains.cidr.lang.generate.actions;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

import java.util.Collection;
import java.util.Map;

public abstract class OCActionContext<P extends OCSymbol, M extends OCSymbol> {
  protected final P myParent;
  protected final PsiElement myContext;

  public OCActionContext(P parent, PsiElement context) {
    myParent = parent;
    myContext = context;
  }

  /** The symbol that gets the generated members. */
  public P getParent() {
    return myParent;
  }

  /** The element at the caret. */
  public PsiElement getContext() {
    return myContext;
  }

  public abstract Collection<M> getMemberCandidates();

  public abstract Map<OCSymbol, OCSymbol> createParentsMap(Collection<M> candidates);
}

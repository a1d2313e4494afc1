// Stand-in for the C-family engine (its older name for a resolve context): where expressions are resolved and
// evaluated, with the substitution of template parameters in force there.
package com.jetbrains.cidr.lang.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution;

public class OCMemorization extends OCResolveContext {
  private final OCTypeSubstitution mySubstitution;

  /** The context of an element: its file, substituting nothing. */
  public OCMemorization(PsiElement context) {
    this(context != null ? context.getContainingFile() : null, OCTypeSubstitution.ID);
  }

  public OCMemorization(PsiFile file, OCTypeSubstitution substitution) {
    super(file);
    mySubstitution = substitution;
  }

  public OCTypeSubstitution getSubstitution() {
    return mySubstitution;
  }

  /** The same place with the substitution applied before this one's. */
  public OCMemorization substituteFirst(OCTypeSubstitution substitution) {
    return new OCMemorization(getFile(), OCTypeSubstitution.compose(substitution, mySubstitution, false, this));
  }
}

// Stand-in for the IDE platform: finds the usages of one element (and of its secondary elements).
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import java.util.Collection;

public class FindUsagesHandler {
  protected final PsiElement myPsiElement;

  protected FindUsagesHandler(PsiElement psiElement) {
    this.myPsiElement = psiElement;
  }

  public final PsiElement getPsiElement() { return myPsiElement; }
  public com.intellij.openapi.project.Project getProject() { return myPsiElement.getProject(); }

  public PsiElement[] getSecondaryElements() { return PsiElement.EMPTY_ARRAY; }

  public Collection<PsiReference> findReferencesToHighlight(PsiElement target, SearchScope searchScope) {
    return ReferencesSearch.search(target, searchScope, false).findAll();
  }
}

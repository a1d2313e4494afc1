// Stand-in for the IDE platform: finds the usages of one element (and of its secondary elements).
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import java.util.Collection;

public class FindUsagesHandler {
  private final PsiElement psiElement;

  protected FindUsagesHandler(PsiElement psiElement) {
    this.psiElement = psiElement;
  }

  public final PsiElement getPsiElement() { return psiElement; }
  public com.intellij.openapi.project.Project getProject() { return psiElement.getProject(); }

  public PsiElement[] getPrimaryElements() { return new PsiElement[]{psiElement}; }

  public PsiElement[] getSecondaryElements() { return PsiElement.EMPTY_ARRAY; }

  public Collection<PsiReference> findReferencesToHighlight(PsiElement target, SearchScope searchScope) {
    return ReferencesSearch.search(target, searchScope, false).findAll();
  }
}

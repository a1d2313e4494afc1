// Stand-in for the IDE platform: finds the definitions of an element (implementations, overriding members, inheritors)
// in a scope; the `definitionsScopedSearch` extensions of plugin.xml answer it (Go to Implementation).
package com.intellij.psi.search.searches;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public final class DefinitionsScopedSearch extends ExtensibleQueryFactory<PsiElement, DefinitionsScopedSearch.SearchParameters> {
  public static final DefinitionsScopedSearch INSTANCE = new DefinitionsScopedSearch();

  private DefinitionsScopedSearch() {
    super(ExtensionPointName.create("com.intellij.definitionsScopedSearch"));
  }

  public static class SearchParameters {
    private final PsiElement myElement;
    private final SearchScope myScope;

    public SearchParameters(PsiElement element, SearchScope scope) {
      myElement = element;
      myScope = scope;
    }

    public PsiElement getElement() { return myElement; }
    public SearchScope getScope() { return myScope; }
    public Project getProject() { return myElement.getProject(); }
  }

  public static Query<PsiElement> search(PsiElement element, SearchScope scope) {
    return INSTANCE.createQuery(new SearchParameters(element, scope));
  }
}

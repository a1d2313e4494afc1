// Stand-in for the C-family engine: the structs and C++ classes that name a given one as a direct base. The engine's
// symbol index answers through registered executors; none index C-family files here.
package com.jetbrains.cidr.lang.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Query;
import com.intellij.util.QueryFactory;
import com.jetbrains.cidr.lang.symbols.OCQualifiedName;
import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

public class OCDirectStructInheritorsSearch extends QueryFactory<OCStructSymbol, OCDirectStructInheritorsSearch.SearchParameters> {
  public static final OCDirectStructInheritorsSearch INSTANCE = new OCDirectStructInheritorsSearch();

  public static final class SearchParameters {
    private final OCQualifiedName myName;
    private final GlobalSearchScope myScope;
    private final Project myProject;

    public SearchParameters(OCQualifiedName name, GlobalSearchScope scope, Project project) {
      myName = name;
      myScope = scope;
      myProject = project;
    }

    public OCQualifiedName getName() {
      return myName;
    }

    public GlobalSearchScope getScope() {
      return myScope;
    }

    public Project getProject() {
      return myProject;
    }
  }

  public static Query<OCStructSymbol> search(OCQualifiedName name, GlobalSearchScope scope, Project project) {
    return INSTANCE.createQuery(new SearchParameters(name, scope, project));
  }
}

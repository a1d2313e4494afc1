// Stand-in for the IDE platform: the pattern and scope of a Go to Symbol search.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class FindSymbolParameters {
  private final String completePattern;
  private final String localPatternName;
  private final GlobalSearchScope searchScope;
  private final IdFilter idFilter;

  public FindSymbolParameters(String pattern, String name, GlobalSearchScope scope, IdFilter idFilter) {
    this.completePattern = pattern;
    this.localPatternName = name;
    this.searchScope = scope;
    this.idFilter = idFilter;
  }

  public static FindSymbolParameters wrap(String pattern, Project project, boolean searchInLibraries) {
    // Ignores the project and the flag and leaves the scope null, unlike the platform, which
    // builds the search scope from them.
    return new FindSymbolParameters(pattern, pattern, null, null);
  }

  public String getCompletePattern() { return completePattern; }
  public String getLocalPatternName() { return localPatternName; }
  public GlobalSearchScope getSearchScope() { return searchScope; }
  public IdFilter getIdFilter() { return idFilter; }
  public Project getProject() { return searchScope == null ? null : searchScope.getProject(); }
  public boolean isSearchInLibraries() { return false; }
}

// Stand-in for the IDE platform: Go to contributor that hands names and items to processors.
package com.intellij.navigation;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;

public interface ChooseByNameContributorEx extends ChooseByNameContributor {
  void processNames(Processor<? super String> processor, GlobalSearchScope scope, IdFilter filter);

  void processElementsWithName(String name, Processor<? super NavigationItem> processor, FindSymbolParameters parameters);
}

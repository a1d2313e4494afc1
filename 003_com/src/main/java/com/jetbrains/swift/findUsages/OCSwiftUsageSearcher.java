/*
 * Makes a reference search on a Swift declaration also find its Objective-C spellings.
 * processQuery takes the searched element only when it is both an OCSwiftPsiElement and a
 * SwiftSymbolDeclarator with a non-null symbol. It reads the symbol's short Objective-C name, plus
 * the Objective-C setter name for subscripts. searchWord then registers each non-null name as a
 * word request with the search optimizer, in the effective scope narrowed by
 * SwiftScopeUtil.excludeSwift.
 */
package com.jetbrains.swift.findUsages;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftScopeUtil;
import com.jetbrains.swift.psi.OCSwiftPsiElement;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCSwiftUsageSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  protected OCSwiftUsageSearcher() {
    // Passing true makes QueryExecutorBase run processQuery inside a read action, which the PSI
    // and symbol lookups below need.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters parameters, @NotNull Processor<? super PsiReference> consumer) {
    final PsiElement element = parameters.getElementToSearch();
    if (!(element instanceof OCSwiftPsiElement && element instanceof SwiftSymbolDeclarator)) return;
    final SwiftSymbol symbol = ((SwiftSymbolDeclarator)element).getSwiftSymbol();
    if (symbol == null) return;
    final String objcName = symbol.getShortObjcName();
    searchWord(objcName, parameters);
    // A subscript has a second Objective-C name for its setter, so it gets a second word search.
    if (symbol instanceof SwiftSubscriptSymbol) {
      String objcSetterName = ((SwiftSubscriptSymbol)symbol).getObjcShortSetterName();
      searchWord(objcSetterName, parameters);
    }
  }

  private static void searchWord(@Nullable String word, @NotNull ReferencesSearch.SearchParameters parameters) {
    if (null == word) return;
    final SearchScope searchScope = SwiftScopeUtil.excludeSwift(parameters.getEffectiveSearchScope());
    // The request is handed to the optimizer rather than run here, so the consumer is never called
    // directly. Matches are case-sensitive, allowed in any usage context, and checked against the
    // searched element.
    parameters.getOptimizer().searchWord(word, searchScope, UsageSearchContext.ANY, true, parameters.getElementToSearch());
  }
}

/*
 * Extends reference searches to Swift tuple elements, which code refers to by position. The
 * position comes either from an item of a tuple type or from an argument inside a parenthesized
 * expression. That number, as text, is queued as a word search in code across Swift files, and the
 * optimizer then checks which occurrences refer to the target. For example, index 1 makes each `1`
 * in code a candidate.
 */
package com.jetbrains.swift.findUsages;

import com.intellij.openapi.application.QueryExecutorBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchScopeUtil;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.Processor;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftTupleTypeElement;
import com.jetbrains.swift.psi.SwiftTupleTypeItem;

import org.jetbrains.annotations.NotNull;

public class SwiftTupleItemSearcher extends QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters> {
  public SwiftTupleItemSearcher() {
    // Passing true makes processQuery run inside a read action, which is required because it walks
    // PSI parents.
    super(true);
  }

  @Override
  public void processQuery(@NotNull ReferencesSearch.SearchParameters parameters, @NotNull Processor<? super PsiReference> consumer) {
    final int index = getIndex(parameters);
    // -1 means the target is not a tuple element, so nothing is searched.
    if (index == -1) return;

    // Restricting the scope to the Swift file type keeps numeric words in other languages out of
    // the search.
    final SearchScope scope = PsiSearchScopeUtil.restrictScopeTo(parameters.getEffectiveSearchScope(), SwiftFileType.INSTANCE);
    parameters.getOptimizer().searchWord(String.valueOf(index), scope, UsageSearchContext.IN_CODE, true, parameters.getElementToSearch());
  }

  private static int getIndex(ReferencesSearch.SearchParameters p) {
    PsiElement target = p.getElementToSearch();
    if (target instanceof SwiftTupleTypeItem) {
      PsiElement parent = target.getParent();
      if (parent instanceof SwiftTupleTypeElement) {
        // Zero-based position among the tuple type's items; for example, String in (Int, String)
        // gives 1.
        return ((SwiftTupleTypeElement)parent).getItems().indexOf(target);
      }
    }
    if (target instanceof SwiftArgument) {
      PsiElement parent = target.getParent();
      // Arguments count only when their list sits directly in a parenthesized expression;
      // arguments in any other list are ignored.
      if (parent instanceof SwiftArgumentList && parent.getParent() instanceof SwiftParenthesizedExpression) {
        return ((SwiftArgument)target).getIndex();
      }
    }
    return -1;
  }
}

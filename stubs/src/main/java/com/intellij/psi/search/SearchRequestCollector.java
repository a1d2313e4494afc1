// Stand-in for the IDE platform: extra word searches a reference search asks for (collected, run by the caller).
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;

public class SearchRequestCollector {
  private final List<Object[]> wordRequests = new ArrayList<>();

  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
    wordRequests.add(new Object[]{word, searchScope, searchContext, caseSensitive, searchTarget});
  }

  public void searchWord(String word, SearchScope searchScope, boolean caseSensitive, PsiElement searchTarget) {
    searchWord(word, searchScope, UsageSearchContext.ANY, caseSensitive, searchTarget);
  }

  /** The word searches asked for: each {word, scope, context, caseSensitive, target}. */
  public List<Object[]> getWordRequests() {
    return wordRequests;
  }
}

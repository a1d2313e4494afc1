// Stand-in for the IDE platform: occurrences of a name in comments and strings (non-code usages of a refactoring).
// Plain: it adds none.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.usageView.UsageInfo;
import java.util.Collection;

public final class TextOccurrencesUtil {
  private TextOccurrencesUtil() {
  }

  public static void findNonCodeUsages(PsiElement element, GlobalSearchScope searchScope, String stringToSearch, boolean searchInStringsAndComments,
                                       boolean searchInNonJavaFiles, String newQName, Collection<? super UsageInfo> results) {
  }
}

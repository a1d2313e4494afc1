// Stand-in for the C-family engine: searches over the C-family symbol tables. No C-family file is indexed here, so a
// member's hierarchy has no other members.
package com.jetbrains.cidr.lang.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbolWithParent;

public final class OCSearchUtil {
  private OCSearchUtil() {
  }

  /** Hands the declarations of the member's overridden (ancestors) or overriding (descendants) members to the processor. */
  public static boolean processMembersHierarchyPsi(OCSymbolWithParent member, Processor<? super PsiElement> processor, boolean ancestors,
                                                   boolean descendants, Project project) {
    return true;
  }

  /** Hands the member's overridden (ancestors) or overriding (descendants) member symbols to the processor. */
  public static boolean processMembersHierarchy(OCSymbolWithParent member, Processor<? super com.jetbrains.cidr.lang.symbols.OCSymbol> processor,
                                                boolean ancestors, boolean descendants, Project project) {
    return true;
  }
}

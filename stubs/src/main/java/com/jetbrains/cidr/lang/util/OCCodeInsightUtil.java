// Stand-in for the C-family engine: helpers of C-family code insight.
package com.jetbrains.cidr.lang.util;

import com.intellij.psi.PsiElement;

public final class OCCodeInsightUtil {
  private OCCodeInsightUtil() {
  }

  /** Whether the element is there and still valid (in its tree). */
  public static boolean isValid(PsiElement element) {
    return element != null && element.isValid();
  }
}

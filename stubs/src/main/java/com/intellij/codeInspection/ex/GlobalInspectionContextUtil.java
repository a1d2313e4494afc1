// Stand-in for the IDE platform: helpers of batch inspection runs.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.psi.PsiElement;

public final class GlobalInspectionContextUtil {
  private GlobalInspectionContextUtil() {
  }

  /** What a problem of the element is recorded against in a batch run (the reference graph is not kept here: the element). */
  public static Object retrieveRefElement(PsiElement element, GlobalInspectionContext globalContext) {
    return element;
  }

}

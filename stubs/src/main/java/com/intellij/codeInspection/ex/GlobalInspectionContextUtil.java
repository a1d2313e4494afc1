// Stand-in for the IDE platform: helpers of batch inspection runs.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.psi.PsiElement;

public final class GlobalInspectionContextUtil {
  private GlobalInspectionContextUtil() {
  }

}

// Stand-in for the IDE platform: helpers of batch inspection runs.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.psi.PsiElement;

public final class GlobalInspectionContextUtil {
  private GlobalInspectionContextUtil() {
  }

  public static boolean isToCheckFile(com.intellij.psi.PsiFile file, com.intellij.codeInspection.InspectionProfileEntry tool) {
    return true;
  }

  public static boolean isToCheckMember(PsiElement element, String id, GlobalInspectionContext context) {
    return true;
  }
}

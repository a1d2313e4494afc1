// Stand-in for the IDE platform: which inspections are on (all of them here).
package com.intellij.codeInspection;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.psi.PsiElement;

public class InspectionProfile {
  public boolean isToolEnabled(HighlightDisplayKey key, PsiElement element) {
    return true;
  }

  public boolean isToolEnabled(HighlightDisplayKey key) {
    return true;
  }

  public String getName() {
    return "Default";
  }
}

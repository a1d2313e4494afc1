// Stand-in for the IDE platform: gives the presentation of a go-to target (plugin.xml gotoTargetPresentationProvider).
package com.intellij.codeInsight.navigation;

import com.intellij.platform.backend.presentation.TargetPresentation;
import com.intellij.psi.PsiElement;

public interface GotoTargetPresentationProvider {
  String EP_NAME = "com.intellij.gotoTargetPresentationProvider";

  /** Null when the provider does not present this element. */
  TargetPresentation getTargetPresentation(PsiElement element, boolean differentNames);
}

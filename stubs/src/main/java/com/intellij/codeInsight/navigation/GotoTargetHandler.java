// Stand-in for the IDE platform: the base of "go to" actions that offer a list of targets.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;

public abstract class GotoTargetHandler {
  /** The source element and the targets found for it. */
  public static class GotoData {
    public final PsiElement source;
    public PsiElement[] targets;

    public GotoData(PsiElement source, PsiElement[] targets) {
      this.source = source;
      this.targets = targets;
    }
  }
}

/*
 * Supplies the default PSI element cell renderer for OC elements shown in goto-target lists.
 */
package com.jetbrains.objc.search;

import com.intellij.codeInsight.navigation.GotoTargetHandler;
import com.intellij.codeInsight.navigation.GotoTargetRendererProvider;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCElement;

public class OCGotoTargetRendererProvider implements GotoTargetRendererProvider {
  @Override
  public PsiElementListCellRenderer getRenderer(PsiElement element, GotoTargetHandler.GotoData data) {
    if (element instanceof OCElement) {
      return new DefaultPsiElementCellRenderer();
    }
    // Any element that is not an OCElement gets null.
    return null;
  }
}

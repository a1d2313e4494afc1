// Stand-in for the IDE platform: chooses the renderer of an element in a "go to" target list (gotoTargetRendererProvider).
package com.intellij.codeInsight.navigation;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface GotoTargetRendererProvider {
  ExtensionPointName<GotoTargetRendererProvider> EP_NAME = ExtensionPointName.create("com.intellij.gotoTargetRendererProvider");

  /** The renderer for the element; null leaves it to the next provider. */
  PsiElementListCellRenderer getRenderer(PsiElement element, GotoTargetHandler.GotoData gotoData);
}

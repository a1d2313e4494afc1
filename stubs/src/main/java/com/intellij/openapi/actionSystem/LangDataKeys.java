// Stand-in for the IDE platform: language-side data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.psi.PsiElement;

/**
 * Inherits only CommonDataKeys; the platform's inherits more.
 */
public class LangDataKeys extends CommonDataKeys {
  public static final DataKey<PsiElement[]> PSI_ELEMENT_ARRAY = DataKey.create("psi.Element.array");
  public static final DataKey<PsiElement> TARGET_PSI_ELEMENT = DataKey.create("psi.TargetElement");
  public static final DataKey<com.intellij.ide.IdeView> IDE_VIEW = DataKey.create("IDEView");
}

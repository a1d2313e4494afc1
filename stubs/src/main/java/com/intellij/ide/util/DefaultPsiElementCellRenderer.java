// Stand-in for the IDE platform: the default renderer of PSI elements in chooser lists (the element's text).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

public class DefaultPsiElementCellRenderer extends PsiElementListCellRenderer<PsiElement> {
  @Override
  public String getElementText(PsiElement element) {
    String text = element.getText();
    return text == null ? element.toString() : text;
  }

  @Override
  protected String getContainerText(PsiElement element, String name) {
    return null;
  }
}

// Stand-in for the IDE platform: the breadcrumbs of a language (which elements, their text and icon).
package com.intellij.ui.breadcrumbs;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import javax.swing.Icon;

public interface BreadcrumbsProvider {
  Language[] getLanguages();

  boolean acceptElement(PsiElement element);

  String getElementInfo(PsiElement element);

  default Icon getElementIcon(PsiElement element) {
    return null;
  }

}

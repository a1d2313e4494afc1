// Stand-in for the IDE platform: formats an element through the code style manager (the host's formatter).
package com.intellij.formatting.service;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;

public final class FormattingServiceUtil {
  private FormattingServiceUtil() {
  }

  public static PsiElement formatElement(PsiElement element, boolean canChangeWhitespaceOnly) {
    return CodeStyleManager.getInstance(element.getProject()).reformat(element, canChangeWhitespaceOnly);
  }
}

// Stand-in for the IDE platform: what a Change Signature refactoring changes.
package com.intellij.refactoring.changeSignature;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

public interface ChangeInfo {
  ParameterInfo[] getNewParameters();

  boolean isParameterSetOrOrderChanged();

  boolean isParameterTypesChanged();

  boolean isParameterNamesChanged();

  boolean isGenerateDelegate();

  default boolean isReturnTypeChanged() {
    return false;
  }

  boolean isNameChanged();

  PsiElement getMethod();

  String getNewName();

  Language getLanguage();
}

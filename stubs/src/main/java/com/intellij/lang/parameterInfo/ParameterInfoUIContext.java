// Stand-in for the IDE platform: where one item of parameter info is rendered.
package com.intellij.lang.parameterInfo;

import com.intellij.psi.PsiElement;
import java.awt.Color;

public interface ParameterInfoUIContext {
  String setupUIComponentPresentation(String text, int highlightStartOffset, int highlightEndOffset, boolean isDisabled,
                                      boolean strikeout, boolean isDisabledBeforeHighlight, Color background);

  boolean isUIComponentEnabled();

  void setUIComponentEnabled(boolean enabled);

  int getCurrentParameterIndex();

  PsiElement getParameterOwner();

  boolean isSingleOverload();

  boolean isSingleParameterInfo();

  Color getDefaultParameterColor();
}

// Stand-in for the IDE platform: drops highlight infos that should not be shown.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

public interface HighlightInfoFilter {
  ExtensionPointName<HighlightInfoFilter> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.daemon.highlightInfoFilter");

  boolean accept(HighlightInfo highlightInfo, PsiFile file);
}

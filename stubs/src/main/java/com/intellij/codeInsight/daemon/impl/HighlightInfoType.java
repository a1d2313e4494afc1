// Stand-in for the IDE platform: the kind of a highlight (severity and text attributes).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface HighlightInfoType {
  HighlightSeverity getSeverity(com.intellij.psi.PsiElement psiElement);

  TextAttributesKey getAttributesKey();

  /**
   * All types here have a null attributes key, unlike the platform, where ERROR and WARNING carry
   * their color keys.
   */
  HighlightInfoType ERROR = new HighlightInfoTypeImpl(HighlightSeverity.ERROR, null);
  HighlightInfoType WARNING = new HighlightInfoTypeImpl(HighlightSeverity.WARNING, null);
  HighlightInfoType WEAK_WARNING = new HighlightInfoTypeImpl(HighlightSeverity.WEAK_WARNING, null);
  HighlightInfoType INFORMATION = new HighlightInfoTypeImpl(HighlightSeverity.INFORMATION, null);
  HighlightInfoType SYMBOL_TYPE_SEVERITY = new HighlightInfoTypeImpl(HighlightSeverity.INFORMATION, null);

  class HighlightInfoTypeImpl implements HighlightInfoType {
    private final HighlightSeverity severity;
    private final TextAttributesKey attributesKey;

    public HighlightInfoTypeImpl(HighlightSeverity severity, TextAttributesKey attributesKey) {
      this.severity = severity;
      this.attributesKey = attributesKey;
    }

    @Override public HighlightSeverity getSeverity(com.intellij.psi.PsiElement psiElement) { return severity; }
    @Override public TextAttributesKey getAttributesKey() { return attributesKey; }
  }
}

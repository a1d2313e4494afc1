// Stand-in for the IDE platform: a template variable value that is plain text.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;

public class TextResult implements Result {
  private final String text;

  public TextResult(String text) {
    this.text = text;
  }

  public String getText() { return text; }
  @Override public boolean equalsToText(String text, PsiElement context) { return text.equals(this.text); }
  @Override public String toString() { return text; }
}

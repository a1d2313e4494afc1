// Stand-in for the IDE platform: the value of a template variable.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;

public interface Result {
  boolean equalsToText(String text, com.intellij.psi.PsiElement context);

  String toString();

}

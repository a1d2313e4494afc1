// Stand-in for the C-family engine: makes C-family PSI from text. There is no C-family parser here, so a fragment
// is a file of the C-family language only when a parser definition for it is registered; else null.
package com.jetbrains.cidr.lang.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.cidr.lang.OCLanguage;

public final class OCElementFactory {
  private OCElementFactory() {
  }

  /** A code fragment holding one expression's text, parsed in the context element's language settings. */
  public static PsiFile expressionCodeFragment(String text, Project project, PsiElement context, boolean isPhysical,
                                               boolean resolveInContext) {
    return PsiFileFactory.getInstance(project).createFileFromText("fragment.m", OCLanguage.getInstance(), text);
  }
}

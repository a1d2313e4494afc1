// Stand-in for the C-family engine: where the C-family annotator puts its annotations (errors, warnings of an
// inspection) and their quick fixes.
package com.jetbrains.cidr.lang.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.inspections.OCInspection;

public interface OCAnnotatorSink {
  Annotation addErrorAnnotation(PsiElement element, String group, String message);

  Annotation addWarningAnnotation(PsiElement element, Class<? extends OCInspection> inspection, String group, String message,
                                  ProblemHighlightType type);

  void registerQuickFix(Annotation annotation, IntentionAction fix);
}

// Stand-in for the IDE platform: conversions between problem descriptors and highlight types.
package com.intellij.codeInspection;

import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiFile;

public final class ProblemDescriptorUtil {
  private ProblemDescriptorUtil() {
  }

  /**
   * Ignores the descriptor's highlight type and the registrar in this stub, unlike the platform,
   * which maps the descriptor's type to a matching highlight type.
   */
  public static HighlightInfoType highlightTypeFromDescriptor(ProblemDescriptor problemDescriptor, HighlightSeverity severity, com.intellij.codeInsight.daemon.impl.SeverityRegistrar registrar) {
    return new HighlightInfoType.HighlightInfoTypeImpl(severity, null);
  }

  public static ProblemDescriptor toProblemDescriptor(PsiFile file, com.intellij.codeInsight.daemon.impl.HighlightInfo info) {
    com.intellij.psi.PsiElement e = file.findElementAt(info.getStartOffset());
    return e == null ? null : new ProblemDescriptorBase(e, e, info.getDescription(), LocalQuickFix.EMPTY_ARRAY,
                                                        ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false, null, true);
  }

  public static ProblemDescriptor toProblemDescriptor(PsiFile file, Annotation annotation) {
    com.intellij.psi.PsiElement e = file.findElementAt(annotation.getStartOffset());
    return e == null ? null : new ProblemDescriptorBase(e, e, annotation.getMessage(), LocalQuickFix.EMPTY_ARRAY, annotation.getHighlightType(), false, null, true);
  }
}

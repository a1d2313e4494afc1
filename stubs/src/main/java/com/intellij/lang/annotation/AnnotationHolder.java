// Stand-in for the IDE platform: where annotators put their annotations.
package com.intellij.lang.annotation;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface AnnotationHolder {
  AnnotationBuilder newAnnotation(HighlightSeverity severity, String message);

  AnnotationBuilder newSilentAnnotation(HighlightSeverity severity);

  Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message);

  Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message, String htmlTooltip);

  default Annotation createErrorAnnotation(PsiElement element, String message) { return createAnnotation(HighlightSeverity.ERROR, element.getTextRange(), message); }
  default Annotation createErrorAnnotation(ASTNode node, String message) { return createAnnotation(HighlightSeverity.ERROR, node.getTextRange(), message); }
  default Annotation createErrorAnnotation(TextRange range, String message) { return createAnnotation(HighlightSeverity.ERROR, range, message); }
  default Annotation createWarningAnnotation(PsiElement element, String message) { return createAnnotation(HighlightSeverity.WARNING, element.getTextRange(), message); }
  default Annotation createWarningAnnotation(ASTNode node, String message) { return createAnnotation(HighlightSeverity.WARNING, node.getTextRange(), message); }
  default Annotation createWarningAnnotation(TextRange range, String message) { return createAnnotation(HighlightSeverity.WARNING, range, message); }
  default Annotation createWeakWarningAnnotation(PsiElement element, String message) { return createAnnotation(HighlightSeverity.WEAK_WARNING, element.getTextRange(), message); }
  default Annotation createWeakWarningAnnotation(ASTNode node, String message) { return createAnnotation(HighlightSeverity.WEAK_WARNING, node.getTextRange(), message); }
  default Annotation createWeakWarningAnnotation(TextRange range, String message) { return createAnnotation(HighlightSeverity.WEAK_WARNING, range, message); }
  default Annotation createInfoAnnotation(PsiElement element, String message) { return createAnnotation(HighlightSeverity.INFORMATION, element.getTextRange(), message); }
  default Annotation createInfoAnnotation(ASTNode node, String message) { return createAnnotation(HighlightSeverity.INFORMATION, node.getTextRange(), message); }
  default Annotation createInfoAnnotation(TextRange range, String message) { return createAnnotation(HighlightSeverity.INFORMATION, range, message); }

  AnnotationSession getCurrentAnnotationSession();

  boolean isBatchMode();
}

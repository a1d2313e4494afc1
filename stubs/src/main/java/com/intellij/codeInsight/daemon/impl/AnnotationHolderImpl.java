// Stand-in for the IDE platform: the holder the highlighting gives the annotators of a file; it keeps the annotations
// they create, in order (the host's `annotate` command prints them).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.AnnotationSession;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  private final AnnotationSession mySession;
  private final boolean myBatchMode;
  PsiElement myCurrentElement;

  public AnnotationHolderImpl(AnnotationSession session, boolean batchMode) {
    mySession = session;
    myBatchMode = batchMode;
  }

  /** Runs the annotator on one element; builders without a range take this element's. */
  public void runAnnotatorWithContext(PsiElement element, com.intellij.lang.annotation.Annotator annotator) {
    myCurrentElement = element;
    annotator.annotate(element, this);
  }

  @Override
  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    return new AnnotationBuilderImpl(this, severity, message);
  }

  @Override
  public AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) {
    return new AnnotationBuilderImpl(this, severity, null);
  }

  @Override
  public Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message) {
    return createAnnotation(severity, range, message, message);
  }

  @Override
  public Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message, String htmlTooltip) {
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message, htmlTooltip);
    add(annotation);
    return annotation;
  }

  @Override
  public AnnotationSession getCurrentAnnotationSession() {
    return mySession;
  }

  @Override
  public boolean isBatchMode() {
    return myBatchMode;
  }

  public List<Annotation> getAnnotations() {
    return this;
  }
}

// Stand-in for the C-family engine: its annotator; here only the holder that also takes quick fixes.
package com.jetbrains.cidr.lang.daemon;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.Annotation;

public class OCAnnotator {
  /** An annotation holder that attaches quick fixes to the annotations it made. */
  public interface AnnotationAndQuickFixHolder {
    void createQuickFix(Annotation annotation, IntentionAction action);
  }
}

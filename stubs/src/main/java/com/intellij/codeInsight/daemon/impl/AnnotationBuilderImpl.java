// Stand-in for the IDE platform: the builder of one annotation of an AnnotationHolderImpl; create() adds it there.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.annotation.ProblemGroup;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

class AnnotationBuilderImpl implements AnnotationBuilder {
  private final AnnotationHolderImpl myHolder;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private TextRange myRange;
  private String myTooltip;
  private boolean myAfterEndOfLine;
  private boolean myFileLevel;
  private ProblemHighlightType myHighlightType;
  private ProblemGroup myProblemGroup;
  private TextAttributes myEnforcedAttributes;
  private TextAttributesKey myTextAttributes;
  private final List<Object[]> myFixes = new ArrayList<>();

  AnnotationBuilderImpl(AnnotationHolderImpl holder, HighlightSeverity severity, String message) {
    myHolder = holder;
    mySeverity = severity;
    myMessage = message;
  }

  @Override public AnnotationBuilder range(TextRange range) { myRange = range; return this; }
  @Override public AnnotationBuilder range(ASTNode element) { myRange = element.getTextRange(); return this; }
  @Override public AnnotationBuilder range(PsiElement element) { myRange = element.getTextRange(); return this; }
  @Override public AnnotationBuilder afterEndOfLine() { myAfterEndOfLine = true; return this; }
  @Override public AnnotationBuilder fileLevel() { myFileLevel = true; return this; }
  @Override public AnnotationBuilder withFix(IntentionAction fix) { myFixes.add(new Object[]{fix, null}); return this; }
  /**
   * Both overloads are ignored here; the platform records the flag on the annotation.
   */
  @Override public AnnotationBuilder needsUpdateOnTyping() { return this; }
  @Override public AnnotationBuilder needsUpdateOnTyping(boolean value) { return this; }
  @Override public AnnotationBuilder highlightType(ProblemHighlightType highlightType) { myHighlightType = highlightType; return this; }
  @Override public AnnotationBuilder problemGroup(ProblemGroup problemGroup) { myProblemGroup = problemGroup; return this; }
  @Override public AnnotationBuilder enforcedTextAttributes(TextAttributes attributes) { myEnforcedAttributes = attributes; return this; }
  @Override public AnnotationBuilder textAttributes(TextAttributesKey key) { myTextAttributes = key; return this; }
  @Override public AnnotationBuilder tooltip(String tooltip) { myTooltip = tooltip; return this; }

  @Override
  public FixBuilder newFix(IntentionAction fix) {
    Object[] entry = {fix, null};
    return new FixBuilder() {
      @Override public FixBuilder range(TextRange range) { entry[1] = range; return this; }
      // Key, batch and universal are accepted but dropped here; the platform keeps them with the
      // registered fix.
      @Override public FixBuilder key(com.intellij.codeInsight.daemon.HighlightDisplayKey key) { return this; }
      @Override public FixBuilder batch() { return this; }
      @Override public FixBuilder universal() { return this; }
      @Override public AnnotationBuilder registerFix() { myFixes.add(entry); return AnnotationBuilderImpl.this; }
    };
  }

  @Override
  public FixBuilder newLocalQuickFix(LocalQuickFix fix, ProblemDescriptor problemDescriptor) {
    return newFix(new com.intellij.codeInspection.LocalQuickFixAsIntentionAdapter(fix, problemDescriptor));
  }

  /**
   * Nothing prevents a second call here, so each call adds another annotation to the holder; the
   * platform rejects a repeated create().
   */
  @Override
  public void create() {
    createAnnotation();
  }

  @Override
  public Annotation createAnnotation() {
    TextRange range = myRange != null ? myRange : myHolder.myCurrentElement.getTextRange();
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), mySeverity, myMessage,
                                           myTooltip != null ? myTooltip : myMessage);
    if (myHighlightType != null) annotation.setHighlightType(myHighlightType);
    if (myTextAttributes != null) annotation.setTextAttributes(myTextAttributes);
    if (myEnforcedAttributes != null) annotation.setEnforcedTextAttributes(myEnforcedAttributes);
    if (myProblemGroup != null) annotation.setProblemGroup(myProblemGroup);
    annotation.setAfterEndOfLine(myAfterEndOfLine);
    annotation.setFileLevelAnnotation(myFileLevel);
    for (Object[] fix : myFixes) annotation.registerFix((IntentionAction)fix[0], (TextRange)fix[1]);
    myHolder.add(annotation);
    return annotation;
  }
}

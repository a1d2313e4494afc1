// Stand-in for the IDE platform: an annotation holder that keeps every annotation in a list.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;

public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  private final AnnotationSession session;
  private final boolean batchMode;
  private PsiElement currentElement;

  public AnnotationHolderImpl(AnnotationSession session, boolean batchMode) {
    this.session = session;
    this.batchMode = batchMode;
  }

  /** The element the annotator is called for; annotations default to its range. */
  public void setCurrentElement(PsiElement element) { currentElement = element; }

  @Override public AnnotationSession getCurrentAnnotationSession() { return session; }
  @Override public boolean isBatchMode() { return batchMode; }

  @Override
  public Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message) {
    return createAnnotation(severity, range, message, message);
  }

  @Override
  public Annotation createAnnotation(HighlightSeverity severity, TextRange range, String message, String htmlTooltip) {
    Annotation a = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message, htmlTooltip);
    add(a);
    return a;
  }

  @Override public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) { return new Builder(severity, message); }
  @Override public AnnotationBuilder newSilentAnnotation(HighlightSeverity severity) { return new Builder(severity, null); }

  private final class Builder implements AnnotationBuilder {
    private final HighlightSeverity severity;
    private final String message;
    private TextRange range;
    private String tooltip;
    private ProblemHighlightType highlightType;
    private TextAttributesKey key;
    private TextAttributes attributes;
    private ProblemGroup group;
    private boolean afterEndOfLine, fileLevel, needsUpdate;
    private final ArrayList<Annotation.QuickFixInfo> fixes = new ArrayList<>();

    Builder(HighlightSeverity severity, String message) {
      this.severity = severity;
      this.message = message;
      this.tooltip = message;
      this.range = currentElement == null ? null : currentElement.getTextRange();
    }

    @Override public AnnotationBuilder range(TextRange r) { range = r; return this; }
    @Override public AnnotationBuilder range(ASTNode n) { range = n.getTextRange(); return this; }
    @Override public AnnotationBuilder range(PsiElement e) { range = e.getTextRange(); return this; }
    @Override public AnnotationBuilder afterEndOfLine() { afterEndOfLine = true; return this; }
    @Override public AnnotationBuilder fileLevel() { fileLevel = true; return this; }
    @Override public AnnotationBuilder withFix(IntentionAction fix) { fixes.add(new Annotation.QuickFixInfo(fix, null)); return this; }
    @Override public FixBuilder newFix(IntentionAction fix) { return new Fix(fix); }
    @Override public FixBuilder newLocalQuickFix(LocalQuickFix fix, ProblemDescriptor d) { return new Fix(null); }
    @Override public AnnotationBuilder needsUpdateOnTyping() { needsUpdate = true; return this; }
    @Override public AnnotationBuilder needsUpdateOnTyping(boolean v) { needsUpdate = v; return this; }
    @Override public AnnotationBuilder highlightType(ProblemHighlightType t) { highlightType = t; return this; }
    @Override public AnnotationBuilder problemGroup(ProblemGroup g) { group = g; return this; }
    @Override public AnnotationBuilder enforcedTextAttributes(TextAttributes a) { attributes = a; return this; }
    @Override public AnnotationBuilder textAttributes(TextAttributesKey k) { key = k; return this; }
    @Override public AnnotationBuilder tooltip(String t) { tooltip = t; return this; }
    @Override public void create() { createAnnotation(); }

    @Override
    public Annotation createAnnotation() {
      TextRange r = range == null ? TextRange.EMPTY_RANGE : range;
      Annotation a = new Annotation(r.getStartOffset(), r.getEndOffset(), severity, message, tooltip);
      if (highlightType != null) a.setHighlightType(highlightType);
      a.setTextAttributes(key);
      a.setEnforcedTextAttributes(attributes);
      a.setProblemGroup(group);
      a.setAfterEndOfLine(afterEndOfLine);
      a.setFileLevelAnnotation(fileLevel);
      a.setNeedsUpdateOnTyping(needsUpdate);
      for (Annotation.QuickFixInfo f : fixes) a.registerFix(f.quickFix, f.textRange);
      add(a);
      return a;
    }

    private final class Fix implements FixBuilder {
      private final IntentionAction fix;
      private TextRange fixRange;

      Fix(IntentionAction fix) { this.fix = fix; }

      @Override public FixBuilder range(TextRange r) { fixRange = r; return this; }
      @Override public FixBuilder key(com.intellij.codeInsight.daemon.HighlightDisplayKey k) { return this; }
      @Override public FixBuilder batch() { return this; }
      @Override public FixBuilder universal() { return this; }
      @Override public AnnotationBuilder registerFix() { if (fix != null) fixes.add(new Annotation.QuickFixInfo(fix, fixRange)); return Builder.this; }
    }
  }
}

// Stand-in for the IDE platform: one highlighted range with severity, message, attributes and fixes.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.TextRange;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub drops fixes registered as a LocalQuickFix and ignores a fix's HighlightDisplayKey,
 * where the IDE platform keeps both. getQuickFixes returns an empty list when no fix was
 * registered, where the IDE platform returns null.
 */
public final class Annotation {
  private final int startOffset;
  private final int endOffset;
  private final HighlightSeverity severity;
  private final String message;
  private String tooltip;
  private ProblemHighlightType highlightType = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
  private TextAttributesKey textAttributes;
  private TextAttributes enforcedAttributes;
  private ProblemGroup problemGroup;
  private boolean afterEndOfLine;
  private boolean fileLevel;
  private boolean needsUpdateOnTyping;
  private final List<QuickFixInfo> quickFixes = new ArrayList<>();

  public Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message, String tooltip) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.severity = severity;
    this.message = message;
    this.tooltip = tooltip;
  }

  public static final class QuickFixInfo {
    public final IntentionAction quickFix;
    public final TextRange textRange;

    public QuickFixInfo(IntentionAction fix, TextRange range) {
      quickFix = fix;
      textRange = range;
    }
  }

  public void registerFix(IntentionAction fix) { registerFix(fix, null); }
  public void registerFix(IntentionAction fix, TextRange range) { quickFixes.add(new QuickFixInfo(fix, range)); }
  public void registerFix(IntentionAction fix, TextRange range, com.intellij.codeInsight.daemon.HighlightDisplayKey key) { registerFix(fix, range); }
  public void registerFix(LocalQuickFix fix, TextRange range, com.intellij.codeInsight.daemon.HighlightDisplayKey key, ProblemDescriptor descriptor) { }
  public List<QuickFixInfo> getQuickFixes() { return quickFixes; }

  public int getStartOffset() { return startOffset; }
  public int getEndOffset() { return endOffset; }
  public TextRange getTextRange() { return new TextRange(startOffset, endOffset); }
  public HighlightSeverity getSeverity() { return severity; }
  public String getMessage() { return message; }
  public String getTooltip() { return tooltip; }
  public void setTooltip(String tooltip) { this.tooltip = tooltip; }
  public ProblemHighlightType getHighlightType() { return highlightType; }
  public void setHighlightType(ProblemHighlightType type) { highlightType = type; }
  public TextAttributesKey getTextAttributes() { return textAttributes; }
  public void setTextAttributes(TextAttributesKey key) { textAttributes = key; }
  public TextAttributes getEnforcedTextAttributes() { return enforcedAttributes; }
  public void setEnforcedTextAttributes(TextAttributes attributes) { enforcedAttributes = attributes; }
  public ProblemGroup getProblemGroup() { return problemGroup; }
  public void setProblemGroup(ProblemGroup group) { problemGroup = group; }
  public boolean isAfterEndOfLine() { return afterEndOfLine; }
  public void setAfterEndOfLine(boolean b) { afterEndOfLine = b; }
  public boolean isFileLevelAnnotation() { return fileLevel; }
  public void setFileLevelAnnotation(boolean b) { fileLevel = b; }
  public boolean needsUpdateOnTyping() { return needsUpdateOnTyping; }
  public void setNeedsUpdateOnTyping(boolean b) { needsUpdateOnTyping = b; }

  @Override public String toString() { return severity + " " + startOffset + ":" + endOffset + " " + message; }
}

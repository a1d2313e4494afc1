// Stand-in for the IDE platform: one highlighted range of a file (severity, attributes, description, fixes).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Segment;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;

public class HighlightInfo implements Segment {
  public final HighlightInfoType type;
  public final int startOffset;
  public final int endOffset;
  private final HighlightSeverity severity;
  private final String description;
  private final String toolTip;
  public final TextAttributesKey forcedTextAttributesKey;
  public final TextAttributes forcedTextAttributes;
  private final boolean needsUpdateOnTyping;
  private final List<IntentionAction> fixes;

  private HighlightInfo(HighlightInfoType type, int startOffset, int endOffset, HighlightSeverity severity, String description, String toolTip,
                        TextAttributesKey key, TextAttributes attributes, boolean needsUpdateOnTyping, List<IntentionAction> fixes) {
    this.type = type;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    this.severity = severity;
    this.description = description;
    this.toolTip = toolTip;
    this.forcedTextAttributesKey = key;
    this.forcedTextAttributes = attributes;
    this.needsUpdateOnTyping = needsUpdateOnTyping;
    this.fixes = fixes;
  }

  @Override public int getStartOffset() { return startOffset; }
  @Override public int getEndOffset() { return endOffset; }
  public HighlightSeverity getSeverity() { return severity; }
  public String getDescription() { return description; }
  public String getToolTip() { return toolTip; }
  public TextAttributesKey getForcedTextAttributesKey() { return forcedTextAttributesKey; }
  public List<IntentionAction> getFixes() { return fixes; }

  public static Builder newHighlightInfo(HighlightInfoType type) {
    return new BuilderImpl(type);
  }

  public interface Builder {
    Builder range(PsiElement element);
    Builder range(ASTNode node);
    Builder range(TextRange textRange);
    Builder range(int start, int end);
    Builder range(PsiElement element, int start, int end);
    Builder severity(HighlightSeverity severity);
    Builder textAttributes(TextAttributesKey attributesKey);
    Builder textAttributes(TextAttributes attributes);
    Builder description(String description);
    Builder descriptionAndTooltip(String description);
    Builder escapedToolTip(String escapedToolTip);
    Builder unescapedToolTip(String unescapedToolTip);
    Builder needsUpdateOnTyping(boolean update);
    /** Shown at the top of the file's editor rather than on its range. */
    Builder fileLevelAnnotation();
    Builder registerFix(IntentionAction action, List<IntentionAction> options, String displayName, TextRange fixRange, HighlightDisplayKey key);
    HighlightInfo create();
    HighlightInfo createUnconditionally();
  }

  private static final class BuilderImpl implements Builder {
    private final HighlightInfoType type;
    private int start = -1, end = -1;
    private HighlightSeverity severity;
    private String description, toolTip;
    private TextAttributesKey key;
    private TextAttributes attributes;
    private boolean needsUpdate = true;
    private final List<IntentionAction> fixes = new ArrayList<>();

    BuilderImpl(HighlightInfoType type) {
      this.type = type;
      this.severity = type.getSeverity(null);
    }

    @Override public Builder range(PsiElement element) { return range(element.getTextRange()); }
    @Override public Builder range(ASTNode node) { return range(node.getTextRange()); }
    @Override public Builder range(TextRange r) { start = r.getStartOffset(); end = r.getEndOffset(); return this; }
    @Override public Builder range(int s, int e) { start = s; end = e; return this; }
    @Override public Builder range(PsiElement element, int s, int e) { int base = element.getTextRange().getStartOffset(); start = base + s; end = base + e; return this; }
    @Override public Builder severity(HighlightSeverity s) { severity = s; return this; }
    @Override public Builder textAttributes(TextAttributesKey k) { key = k; return this; }
    @Override public Builder textAttributes(TextAttributes a) { attributes = a; return this; }
    @Override public Builder description(String d) { description = d; return this; }
    @Override public Builder descriptionAndTooltip(String d) { description = d; toolTip = d; return this; }
    @Override public Builder escapedToolTip(String t) { toolTip = t; return this; }
    /**
     * Stores the text as given; the platform HTML-escapes it first.
     */
    @Override public Builder unescapedToolTip(String t) { toolTip = t; return this; }
    @Override public Builder needsUpdateOnTyping(boolean u) { needsUpdate = u; return this; }
    /**
     * Does nothing here, so the info stays on its range; the platform marks it to be shown at the
     * top of the editor.
     */
    @Override public Builder fileLevelAnnotation() { return this; }
    /**
     * Keeps only the action; the options, display name, fix range and key are dropped, though the
     * platform keeps them with the fix.
     */
    @Override public Builder registerFix(IntentionAction action, List<IntentionAction> options, String displayName, TextRange fixRange, HighlightDisplayKey k) { fixes.add(action); return this; }
    /**
     * Gives null only when no range was set; unlike the platform, no HighlightInfoFilter is run
     * here.
     */
    @Override public HighlightInfo create() { return start < 0 ? null : createUnconditionally(); }
    @Override public HighlightInfo createUnconditionally() { return new HighlightInfo(type, start, end, severity, description, toolTip, key, attributes, needsUpdate, fixes); }
  }

  @Override public String toString() { return "HighlightInfo(" + startOffset + "," + endOffset + " " + severity + " " + description + ")"; }
}

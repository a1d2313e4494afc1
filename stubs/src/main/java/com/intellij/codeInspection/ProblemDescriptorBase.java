// Stand-in for the IDE platform: a plain problem descriptor.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement startElement;
  private final PsiElement endElement;
  private final String description;
  private final LocalQuickFix[] fixes;
  private final ProblemHighlightType highlightType;
  private final boolean afterEndOfLine;
  private final TextRange rangeInElement;
  private final boolean onTheFly;

  public ProblemDescriptorBase(PsiElement startElement, PsiElement endElement, String descriptionTemplate, LocalQuickFix[] fixes,
                               ProblemHighlightType highlightType, boolean isAfterEndOfLine, TextRange rangeInElement, boolean onTheFly) {
    this.startElement = startElement;
    this.endElement = endElement;
    this.description = descriptionTemplate;
    this.fixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
    this.highlightType = highlightType;
    this.afterEndOfLine = isAfterEndOfLine;
    this.rangeInElement = rangeInElement;
    this.onTheFly = onTheFly;
  }

  @Override public PsiElement getPsiElement() { return startElement; }
  @Override public PsiElement getStartElement() { return startElement; }
  @Override public PsiElement getEndElement() { return endElement; }
  @Override public TextRange getTextRangeInElement() { return rangeInElement; }
  /**
   * Always 0 in this stub, unlike the platform, which works the line out from the element's
   * document.
   */
  @Override public int getLineNumber() { return 0; }
  @Override public ProblemHighlightType getHighlightType() { return highlightType; }
  @Override public boolean isAfterEndOfLine() { return afterEndOfLine; }
  @Override public LocalQuickFix[] getFixes() { return fixes; }
  @Override public String getDescriptionTemplate() { return description; }
  public boolean isOnTheFly() { return onTheFly; }

  @Override public String toString() { return description; }
}

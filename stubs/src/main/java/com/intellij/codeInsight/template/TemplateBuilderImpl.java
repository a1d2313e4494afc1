// Stand-in for the IDE platform: an inline template over a container element: each replaced element's range
// becomes a variable (with its expression); buildTemplate gives the container text with $NAME$ markers (the ranges
// are taken from the elements then, so edits made to the container in between are followed).
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.template.impl.TemplateImpl;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TemplateBuilderImpl implements TemplateBuilder {
  private final PsiElement container;
  private final List<Object[]> replacements = new ArrayList<>();
  private PsiElement endElement;
  private boolean endAfter;
  private int counter;

  public TemplateBuilderImpl(PsiElement element) {
    container = element;
  }

  /** A replaced range: within the element (null: all of it). */
  private void add(PsiElement element, TextRange rangeWithinElement, String name, Expression expression, boolean alwaysStopAt) {
    replacements.add(new Object[]{element, rangeWithinElement, name, expression, alwaysStopAt});
  }

  private TextRange rangeOf(PsiElement element) {
    return element.getTextRange().shiftRight(-container.getTextRange().getStartOffset());
  }

  private TextRange rangeInContainer(Object[] replacement) {
    TextRange element = rangeOf((PsiElement)replacement[0]);
    TextRange within = (TextRange)replacement[1];
    return within == null ? element : within.shiftRight(element.getStartOffset());
  }

  @Override public void replaceElement(PsiElement element, String replacementText) { replaceElement(element, new ConstantNode(replacementText)); }
  @Override public void replaceElement(PsiElement element, Expression expression) { replaceElement(element, expression, true); }
  public void replaceElement(PsiElement element, Expression expression, boolean alwaysStopAt) { add(element, null, "__Variable" + counter++, expression, alwaysStopAt); }
  public void replaceElement(PsiElement element, String varName, Expression expression, boolean alwaysStopAt) { add(element, null, varName, expression, alwaysStopAt); }
  /**
   * The dependant variable name is ignored and no expression is stored, so buildTemplate writes
   * the $varName$ marker but adds no variable for it; the platform makes this variable copy the
   * value of the named one.
   */
  public void replaceElement(PsiElement element, String varName, String dependantVariableName, boolean alwaysStopAt) { add(element, null, varName, null, alwaysStopAt); }
  public void replaceElement(PsiElement element, TextRange rangeWithinElement, String replacementText) { add(element, rangeWithinElement, "__Variable" + counter++, new ConstantNode(replacementText), true); }
  public void replaceElement(PsiElement element, TextRange rangeWithinElement, String varName, Expression expression, boolean alwaysStopAt) { add(element, rangeWithinElement, varName, expression, alwaysStopAt); }
  public void replaceElement(PsiElement element, TextRange rangeWithinElement, Expression expression) { add(element, rangeWithinElement, "__Variable" + counter++, expression, true); }
  public void replaceRange(TextRange rangeWithinElement, String replacementText) { add(container, rangeWithinElement, "__Variable" + counter++, new ConstantNode(replacementText), true); }
  @Override public void setEndVariableAfter(PsiElement element) { endElement = element; endAfter = true; }
  public void setEndVariableBefore(PsiElement element) { endElement = element; endAfter = false; }
  public int getElementsCount() { return replacements.size(); }

  @Override
  public Template buildTemplate() {
    String text = container.getText();
    int endOffset = endElement == null ? -1 : endAfter ? rangeOf(endElement).getEndOffset() : rangeOf(endElement).getStartOffset();
    List<Object[]> sorted = new ArrayList<>();
    for (Object[] r : replacements) sorted.add(new Object[]{rangeInContainer(r), r[2], r[3], r[4]});
    sorted.sort(Comparator.comparingInt(r -> ((TextRange)r[0]).getStartOffset()));
    StringBuilder s = new StringBuilder();
    TemplateImpl template = new TemplateImpl("", "");
    int last = 0;
    for (Object[] r : sorted) {
      TextRange range = (TextRange)r[0];
      if (endOffset >= last && endOffset <= range.getStartOffset()) {
        s.append(text, last, endOffset).append("$END$");
        last = endOffset;
        endOffset = -2;
      }
      s.append(text, last, range.getStartOffset()).append('$').append(r[1]).append('$');
      last = range.getEndOffset();
    }
    if (endOffset >= last) {
      s.append(text, last, endOffset).append("$END$");
      last = endOffset;
    }
    s.append(text.substring(Math.min(last, text.length())));
    template.setString(s.toString());
    for (Object[] r : sorted) {
      if (r[2] != null) template.addVariable((String)r[1], (Expression)r[2], (Expression)r[2], (Boolean)r[3]);
    }
    return template;
  }

  @Override
  public Template buildInlineTemplate() {
    Template t = buildTemplate();
    t.setInline(true);
    return t;
  }
}

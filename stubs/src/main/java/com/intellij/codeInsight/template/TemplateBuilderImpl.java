// Stand-in for the IDE platform: an inline template over a container element: each replaced element's range
// becomes a variable (with its expression); buildTemplate gives the container text with $NAME$ markers.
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
  private int endOffset = -1;
  private int counter;

  public TemplateBuilderImpl(PsiElement element) {
    container = element;
  }

  private void add(TextRange rangeInContainer, String name, Expression expression, boolean alwaysStopAt) {
    replacements.add(new Object[]{rangeInContainer, name, expression, alwaysStopAt});
  }

  private TextRange rangeOf(PsiElement element) {
    return element.getTextRange().shiftRight(-container.getTextRange().getStartOffset());
  }

  @Override public void replaceElement(PsiElement element, String replacementText) { replaceElement(element, new ConstantNode(replacementText)); }
  @Override public void replaceElement(PsiElement element, Expression expression) { replaceElement(element, expression, true); }
  public void replaceElement(PsiElement element, Expression expression, boolean alwaysStopAt) { add(rangeOf(element), "__Variable" + counter++, expression, alwaysStopAt); }
  public void replaceElement(PsiElement element, String varName, Expression expression, boolean alwaysStopAt) { add(rangeOf(element), varName, expression, alwaysStopAt); }
  public void replaceElement(PsiElement element, String varName, String dependantVariableName, boolean alwaysStopAt) { add(rangeOf(element), varName, null, alwaysStopAt); }
  public void replaceElement(PsiElement element, TextRange rangeWithinElement, String replacementText) { add(rangeWithinElement.shiftRight(rangeOf(element).getStartOffset()), "__Variable" + counter++, new ConstantNode(replacementText), true); }
  public void replaceElement(PsiElement element, TextRange rangeWithinElement, Expression expression) { add(rangeWithinElement.shiftRight(rangeOf(element).getStartOffset()), "__Variable" + counter++, expression, true); }
  public void replaceRange(TextRange rangeWithinElement, String replacementText) { add(rangeWithinElement, "__Variable" + counter++, new ConstantNode(replacementText), true); }
  @Override public void setEndVariableAfter(PsiElement element) { endOffset = rangeOf(element).getEndOffset(); }
  public void setEndVariableBefore(PsiElement element) { endOffset = rangeOf(element).getStartOffset(); }
  public int getElementsCount() { return replacements.size(); }

  @Override
  public Template buildTemplate() {
    String text = container.getText();
    List<Object[]> sorted = new ArrayList<>(replacements);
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

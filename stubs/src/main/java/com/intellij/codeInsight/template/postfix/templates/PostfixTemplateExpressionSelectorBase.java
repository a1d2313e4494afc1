// Stand-in for the IDE platform: an expression selector that filters candidate expressions by a condition.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;
import java.util.ArrayList;
import java.util.List;

public abstract class PostfixTemplateExpressionSelectorBase implements PostfixTemplateExpressionSelector {
  protected final Condition<? super PsiElement> myAdditionalCondition;

  protected PostfixTemplateExpressionSelectorBase(Condition<? super PsiElement> condition) {
    myAdditionalCondition = condition;
  }

  protected abstract List<PsiElement> getNonFilteredExpressions(PsiElement context, Document document, int offset);

  @Override
  public boolean hasExpression(PsiElement context, Document copyDocument, int newOffset) {
    return !getExpressions(context, copyDocument, newOffset).isEmpty();
  }

  @Override
  public List<PsiElement> getExpressions(PsiElement context, Document document, int offset) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement e : getNonFilteredExpressions(context, document, offset)) {
      if (myAdditionalCondition == null || myAdditionalCondition.value(e)) result.add(e);
    }
    return result;
  }

  @Override
  public void expandTemplate(Editor editor, PsiElement context, Consumer<? super PsiElement> callback) {
    List<PsiElement> expressions = getExpressions(context, editor.getDocument(), editor.getCaretModel().getOffset());
    if (!expressions.isEmpty()) callback.consume(expressions.get(0));
  }
}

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

  /** One expression is taken as it is; where the IDE offers a choice, the host's user picks the whole expression: the
   *  outermost one that ends at the caret (else the first offered). */
  @Override
  public void expandTemplate(Editor editor, PsiElement context, Consumer<? super PsiElement> callback) {
    int offset = editor.getCaretModel().getOffset();
    List<PsiElement> expressions = getExpressions(context, editor.getDocument(), offset);
    if (expressions.isEmpty()) return;
    PsiElement chosen = null;
    for (PsiElement e : expressions) {
      if (e.getTextRange().getEndOffset() == offset && (chosen == null || e.getTextRange().getLength() > chosen.getTextRange().getLength())) {
        chosen = e;
      }
    }
    callback.consume(chosen != null ? chosen : expressions.get(0));
  }
}

// Stand-in for the IDE platform: picks the expressions a postfix template may apply to.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.Consumer;
import java.util.List;

public interface PostfixTemplateExpressionSelector {
  boolean hasExpression(PsiElement context, Document copyDocument, int newOffset);

  List<PsiElement> getExpressions(PsiElement context, Document document, int offset);

  void expandTemplate(Editor editor, PsiElement context, Consumer<? super PsiElement> callback);
}

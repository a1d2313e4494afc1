// Stand-in for the IDE platform: a postfix template given as live template text ($expr$, $END$) over the expression.
package com.intellij.codeInsight.template.postfix.templates;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class StringBasedPostfixTemplate extends PostfixTemplateWithExpressionSelector {
  public static final String EXPR = "expr";

  protected StringBasedPostfixTemplate(String name, String example, PostfixTemplateExpressionSelector selector, PostfixTemplateProvider provider) {
    super(null, name, example, selector, provider);
  }

  protected StringBasedPostfixTemplate(String id, String name, String example, PostfixTemplateExpressionSelector selector, PostfixTemplateProvider provider) {
    super(id, name, example, selector, provider);
  }

  public abstract String getTemplateString(PsiElement element);

  protected PsiElement getElementToRemove(PsiElement expr) {
    return expr;
  }

  protected boolean shouldReformat() {
    return true;
  }

  public void setVariables(Template template, PsiElement element) {
  }

  public Template createTemplate(TemplateManager manager, String templateString) {
    Template template = manager.createTemplate("", "", templateString);
    template.setToReformat(shouldReformat());
    return template;
  }

  @Override
  protected void expandForChooseExpression(PsiElement expr, Editor editor) {
    Project project = expr.getProject();
    String templateString = getTemplateString(expr);
    // A null template string ends the expansion here, before the expression is deleted, with no
    // message to the user, unlike the platform's version, which shows an error hint in the editor.
    if (templateString == null) return;
    PsiElement toRemove = getElementToRemove(expr);
    int start = toRemove.getTextRange().getStartOffset();
    String exprText = expr.getText();
    editor.getDocument().deleteString(start, toRemove.getTextRange().getEndOffset());
    editor.getCaretModel().moveToOffset(start);
    TemplateManager manager = TemplateManager.getInstance(project);
    Template template = createTemplate(manager, templateString);
    template.addVariable(EXPR, new TextExpression(exprText), false);
    setVariables(template, expr);
    manager.startTemplate(editor, template);
  }
}

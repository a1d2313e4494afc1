// Stand-in for the C-family engine: an intention splitting the function definition at the caret: a copy of the
// definition goes after the subclass's anchor (e.g. in the source file of a header) and the body of the original is
// replaced by `;`, leaving a declaration.
package com.jetbrains.cidr.lang.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.parser.OCTokenTypes;
import com.jetbrains.cidr.lang.psi.OCBlockStatement;
import com.jetbrains.cidr.lang.psi.OCFunctionDefinition;

public abstract class OCSplitFunctionIntentionAction implements IntentionAction {
  @Override
  public String getFamilyName() {
    return getText();
  }

  /** The function definition the caret is in, or null. */
  protected OCFunctionDefinition getFunction(Editor editor, PsiFile file) {
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    return PsiTreeUtil.getParentOfType(at, OCFunctionDefinition.class, false);
  }

  /** The element the definition's copy goes after; null where there is none. */
  protected abstract PsiElement getInsertAnchor(OCFunctionDefinition definition);

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    OCFunctionDefinition definition = getFunction(editor, file);
    PsiElement anchor = definition == null ? null : getInsertAnchor(definition);
    if (anchor == null) return;
    anchor.getParent().addAfter(definition.copy(), anchor);
    OCBlockStatement body = PsiTreeUtil.getChildOfType(definition, OCBlockStatement.class);
    if (body != null) body.replace(new LeafPsiElement(OCTokenTypes.SEMICOLON, ";"));
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}

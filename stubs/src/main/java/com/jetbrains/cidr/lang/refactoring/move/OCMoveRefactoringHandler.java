// Stand-in for the C-family engine: the handler of an Objective-C move refactoring: from the declaration at the caret
// it shows the refactoring's dialog for the declaration's class, the members the handler accepts preselected.
package com.jetbrains.cidr.lang.refactoring.move;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.jetbrains.cidr.lang.psi.OCClassDeclaration;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.refactoring.move.ui.OCAbstractMoveDialog;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public abstract class OCMoveRefactoringHandler implements RefactoringActionHandler {
  protected abstract String getTitle();

  protected abstract OCAbstractMoveDialog createDialog(OCSymbolDeclarator declarator, OCSymbol firstSymbol,
                                                       Condition<PsiElement> sourcePreSelectionFilter, Editor editor);

  /** The members the refactoring takes: here the class-level declarations. */
  protected boolean acceptsElement(PsiElement element) {
    return element instanceof OCSymbolDeclarator && !(element instanceof OCClassDeclaration);
  }

  protected void showDialog(OCSymbolDeclarator declarator, Condition<PsiElement> sourcePreSelectionFilter, Editor editor) {
    createDialog(declarator, declarator.getSymbol(), sourcePreSelectionFilter, editor).show();
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement at = file.findElementAt(editor.getCaretModel().getOffset());
    OCClassDeclaration declaration = PsiTreeUtil.getParentOfType(at, OCClassDeclaration.class, false);
    if (declaration == null) return;
    PsiElement selected = PsiTreeUtil.getParentOfType(at, OCSymbolDeclarator.class, false);
    showDialog(declaration, element -> element == selected && acceptsElement(element), editor);
  }

  @Override
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
  }
}

// Stand-in for the IDE platform: the Rename handler that renames local names in place.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;

public class VariableInplaceRenameHandler implements RenameHandler {
  @Override
  public boolean isAvailableOnDataContext(DataContext dataContext) {
    PsiElement element = PsiElementRenameHandler.getElement(dataContext);
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    return editor != null && file != null && isAvailable(element, editor, file);
  }

  protected boolean isAvailable(PsiElement element, Editor editor, PsiFile file) {
    // Any named element qualifies; the platform's also checks the editor settings and requires a
    // use scope local to a file.
    return element instanceof PsiNamedElement;
  }

  protected VariableInplaceRenamer createRenamer(PsiElement elementToRename, Editor editor) {
    return new VariableInplaceRenamer((PsiNamedElement)elementToRename, editor);
  }

  public InplaceRefactoring doRename(PsiElement elementToRename, Editor editor, DataContext dataContext) {
    VariableInplaceRenamer renamer = createRenamer(elementToRename, editor);
    // When the in-place rename does not start, null comes back and no dialog opens; the platform's
    // falls back to the rename dialog.
    return renamer != null && renamer.performInplaceRename() ? renamer : null;
  }

  public static void performDialogRename(PsiElement element, Editor editor, DataContext dataContext, String initialName) {
    PsiElementRenameHandler.rename(element, element.getProject(), element, editor, initialName);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = PsiElementRenameHandler.getElement(dataContext);
    if (element != null) doRename(element, editor, dataContext);
  }

  @Override
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
  }
}

// Stand-in for the IDE platform: the Rename handler that renames members in place.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;

public class MemberInplaceRenameHandler extends VariableInplaceRenameHandler {
  @Override
  protected boolean isAvailable(PsiElement element, Editor editor, PsiFile file) {
    // Only the element's type is checked; the platform's also requires in-place rename to be
    // enabled in the editor settings.
    return element instanceof PsiNameIdentifierOwner;
  }

  protected MemberInplaceRenamer createMemberRenamer(PsiElement element, PsiNameIdentifierOwner elementToRename, Editor editor) {
    return new MemberInplaceRenamer(elementToRename, element, editor);
  }

  @Override
  public InplaceRefactoring doRename(PsiElement elementToRename, Editor editor, DataContext dataContext) {
    if (!(elementToRename instanceof PsiNameIdentifierOwner)) return null;
    MemberInplaceRenamer renamer = createMemberRenamer(elementToRename, (PsiNameIdentifierOwner)elementToRename, editor);
    return renamer != null && renamer.performInplaceRename() ? renamer : null;
  }
}

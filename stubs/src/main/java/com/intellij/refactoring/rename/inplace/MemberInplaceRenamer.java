// Stand-in for the IDE platform: in-place rename of a member (its usages may be in other files).
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public class MemberInplaceRenamer extends VariableInplaceRenamer {
  protected final PsiElement mySubstituted;

  public MemberInplaceRenamer(PsiNamedElement elementToRename, PsiElement substituted, Editor editor) {
    this(elementToRename, substituted, editor, elementToRename == null ? null : elementToRename.getName(), elementToRename == null ? null : elementToRename.getName());
  }

  public MemberInplaceRenamer(PsiNamedElement elementToRename, PsiElement substituted, Editor editor, String initialName, String oldName) {
    super(elementToRename, editor, elementToRename == null ? null : elementToRename.getProject(), initialName, oldName);
    mySubstituted = substituted;
  }

  public PsiElement getSubstituted() {
    return mySubstituted;
  }

  @Override
  protected VariableInplaceRenamer createInplaceRenamerToRestart(PsiNamedElement variable, Editor editor, String initialName) {
    return new MemberInplaceRenamer(variable, mySubstituted, editor, initialName, myOldName);
  }
}

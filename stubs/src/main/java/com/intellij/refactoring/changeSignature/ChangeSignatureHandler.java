// Stand-in for the IDE platform: starts Change Signature on the member at the caret or the selected element.
package com.intellij.refactoring.changeSignature;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

public interface ChangeSignatureHandler extends RefactoringActionHandler {
  String REFACTORING_NAME = "Change Signature";

  default PsiElement findTargetMember(PsiFile file, Editor editor) {
    PsiElement e = file.findElementAt(editor.getCaretModel().getOffset());
    return e == null ? null : findTargetMember(e);
  }

  PsiElement findTargetMember(PsiElement element);

  String getTargetNotFoundMessage();
}

// Stand-in for the IDE platform: the base of the create-from-template actions; here only its caret helper.
package com.intellij.ide.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;

public abstract class CreateFromTemplateAction {
  /** Opens the element's file with the caret after its name (no editor opens in this host). */
  public static void moveCaretAfterNameIdentifier(PsiNameIdentifierOwner createdElement) {
    PsiElement identifier = createdElement.getNameIdentifier();
    if (identifier == null || createdElement.getContainingFile().getVirtualFile() == null) return;
    Editor editor = FileEditorManager.getInstance(createdElement.getProject()).openTextEditor(
      new OpenFileDescriptor(createdElement.getProject(), createdElement.getContainingFile().getVirtualFile()), false);
    if (editor != null) editor.getCaretModel().moveToOffset(identifier.getTextRange().getEndOffset());
  }
}

// Stand-in for the IDE platform: the base of the actions that create an element from a template; the caret helper.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;

import java.util.function.Supplier;
import javax.swing.Icon;

public abstract class CreateFromTemplateAction<T extends PsiElement> extends AnAction {
  protected CreateFromTemplateAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description.get(), icon);
  }

  /** Opens the element's file with the caret after its name. */
  public static void moveCaretAfterNameIdentifier(PsiNameIdentifierOwner createdElement) {
    PsiElement identifier = createdElement.getNameIdentifier();
    if (identifier == null || createdElement.getContainingFile().getVirtualFile() == null) return;
    Editor editor = FileEditorManager.getInstance(createdElement.getProject()).openTextEditor(
      new OpenFileDescriptor(createdElement.getProject(), createdElement.getContainingFile().getVirtualFile()), false);
    if (editor != null) editor.getCaretModel().moveToOffset(identifier.getTextRange().getEndOffset());
  }
}

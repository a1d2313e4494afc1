// Stand-in for the C-family engine: the fix deleting an element.
package com.jetbrains.cidr.lang.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class OCRemoveElementsIntentionAction implements IntentionAction {
  private final PsiElement myElement;
  private final String myText;

  public OCRemoveElementsIntentionAction(PsiElement element, String text) {
    myElement = element;
    myText = text;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public String getFamilyName() {
    return "Remove elements";
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return myElement.isValid();
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    myElement.delete();
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}

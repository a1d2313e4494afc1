// Stand-in for the C-family engine: the fix replacing an element by another (or by a list of statements).
package com.jetbrains.cidr.lang.quickfixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;

public class OCChangeElementIntentionAction implements IntentionAction {
  private final PsiElement myElement;
  private final List<? extends PsiElement> myReplacements;
  private final String myText;

  public OCChangeElementIntentionAction(PsiElement element, PsiElement replacement, String text) {
    this(element, List.of(replacement), text);
  }

  public OCChangeElementIntentionAction(PsiElement element, List<? extends PsiElement> replacements, String text) {
    myElement = element;
    myReplacements = replacements;
    myText = text;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public String getFamilyName() {
    return "Change element";
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return myElement.isValid();
  }

  /** The element is replaced by the first replacement; the others follow it. */
  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    PsiElement parent = myElement.getParent();
    if (myReplacements.isEmpty()) {
      myElement.delete();
      return;
    }
    PsiElement last = myElement.replace(myReplacements.get(0));
    for (PsiElement next : myReplacements.subList(1, myReplacements.size())) last = parent.addAfter(next, last);
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}

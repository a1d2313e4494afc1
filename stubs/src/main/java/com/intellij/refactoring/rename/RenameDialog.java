// Stand-in for the IDE platform: the Rename dialog (no screen here: it closes with CANCEL; the processor can be made directly).
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RenameDialog extends DialogWrapper {
  private final PsiElement myPsiElement;
  private final PsiElement myNameSuggestionContext;
  private final Editor myEditor;

  public RenameDialog(Project project, PsiElement psiElement, PsiElement nameSuggestionContext, Editor editor) {
    super(project, true);
    myPsiElement = psiElement;
    myNameSuggestionContext = nameSuggestionContext;
    myEditor = editor;
  }

  public PsiElement getPsiElement() { return myPsiElement; }
  public Editor getEditor() { return myEditor; }
  /**
   * These are fixed answers: no scope and no extra searches. The platform's dialog reads them from
   * its scope chooser and checkboxes.
   */
  public SearchScope getRefactoringScope() { return null; }
  public boolean isSearchInComments() { return false; }
  public boolean isSearchInNonJavaFiles() { return false; }

  protected RenameProcessor createRenameProcessor(String newName) {
    return new RenameProcessor(getProject(), myPsiElement, newName, getRefactoringScope(), isSearchInComments(), isSearchInNonJavaFiles());
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JPanel();
  }
}

// Stand-in for the IDE platform: in-place rename of a local name.
package com.intellij.refactoring.rename.inplace;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiNamedElement;
import java.util.LinkedHashSet;

public class VariableInplaceRenamer extends InplaceRefactoring {
  public VariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor) {
    super(editor, elementToRename, elementToRename == null ? null : elementToRename.getProject());
  }

  public VariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor, Project project) {
    super(editor, elementToRename, project);
  }

  public VariableInplaceRenamer(PsiNamedElement elementToRename, Editor editor, Project project, String initialName, String oldName) {
    super(editor, elementToRename, project, initialName, oldName);
  }

  /**
   * Starts the in-place rename: the host's user types the new name into the template, and finishing it runs the Rename
   * refactoring of the element (RenameProcessor) when the name is a valid identifier and differs from the old one; an invalid
   * one is refused with an error hint.
   */
  public boolean performInplaceRename() {
    if (!performInplaceRefactoring(new LinkedHashSet<>())) return false;
    String newName = hostTypedName(this);
    if (newName == null || newName.equals(myOldName)) return true;
    if (!isIdentifier(newName, myElementToRename.getLanguage())) {
      performOnInvalidIdentifier(newName, new LinkedHashSet<>());
      finish(false);
      return false;
    }
    new com.intellij.refactoring.rename.RenameProcessor(myProject, myElementToRename, newName, false, false).run();
    finish(true);
    return true;
  }

  /** As the platform's: the name the template ended on is refused (the host's user does not go on editing it). */
  protected void performOnInvalidIdentifier(String newName, LinkedHashSet<String> nameSuggestions) {
    com.intellij.refactoring.util.CommonRefactoringUtil.showErrorHint(myProject, myEditor, "'" + newName + "' is not a valid identifier",
                                                                     com.intellij.refactoring.RefactoringBundle.message("rename.title"), null);
  }

  public boolean performInplaceRename(java.util.Collection<String> nameSuggestions) {
    return performInplaceRefactoring(new LinkedHashSet<>(nameSuggestions));
  }

  protected VariableInplaceRenamer createInplaceRenamerToRestart(PsiNamedElement variable, Editor editor, String initialName) {
    return new VariableInplaceRenamer(variable, editor, myProject, initialName, myOldName);
  }

  @Override
  protected String getCommandName() {
    return "Rename " + myOldName;
  }
}

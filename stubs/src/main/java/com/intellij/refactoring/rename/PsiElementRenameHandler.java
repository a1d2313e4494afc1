// Stand-in for the IDE platform: the default Rename handler: renames the element in the data context (no dialog here).
package com.intellij.refactoring.rename;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiElementRenameHandler implements RenameHandler {
  public static final DataKey<String> DEFAULT_NAME = DataKey.create("DEFAULT_NAME");

  /** The conditions that forbid renaming an element (the platform's veto extension point). */
  private static final com.intellij.openapi.extensions.ExtensionPointName<com.intellij.openapi.util.Condition<? super PsiElement>> VETO_RENAME_CONDITION_EP =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.vetoRenameCondition");

  /** True when a registered veto condition forbids renaming the element: the Rename action is then not available for it. */
  public static boolean isVetoed(PsiElement element) {
    if (element == null) return true;
    for (com.intellij.openapi.util.Condition<? super PsiElement> condition : VETO_RENAME_CONDITION_EP.getExtensionList()) {
      if (condition.value(element)) return true;
    }
    return false;
  }

  public static PsiElement getElement(DataContext dataContext) {
    return CommonDataKeys.PSI_ELEMENT.getData(dataContext);
  }

  /** As the platform's: an element outside the project (a library's or SDK's declaration) or not writable is refused with an error hint. */
  public static boolean canRename(Project project, Editor editor, PsiElement element) {
    if (element == null || !element.isValid()) return false;
    String message = null;
    if (!com.intellij.psi.PsiManager.getInstance(project).isInProject(element)) {
      if (element.isPhysical()) {
        String type = com.intellij.psi.ElementDescriptionUtil.getElementDescription(element, com.intellij.usageView.UsageViewTypeLocation.INSTANCE);
        message = com.intellij.refactoring.RefactoringBundle.message("error.out.of.project.element", type.isEmpty() ? "element" : type);
      }
      else if (!element.isWritable()) {
        message = com.intellij.refactoring.RefactoringBundle.message("error.cannot.be.renamed");
      }
    }
    if (message == null) return true;
    com.intellij.refactoring.util.CommonRefactoringUtil.showErrorHint(project, editor,
      com.intellij.refactoring.RefactoringBundle.getCannotRefactorMessage(message), com.intellij.refactoring.RefactoringBundle.message("rename.title"), null);
    return false;
  }

  public static void rename(PsiElement element, Project project, PsiElement nameSuggestionContext, Editor editor) {
    rename(element, project, nameSuggestionContext, editor, null);
  }

  public static void rename(PsiElement element, Project project, PsiElement nameSuggestionContext, Editor editor, String defaultName) {
    // With no default name nothing happens here. The platform asks for a name, in the Rename
    // dialog or by renaming in place.
    if (defaultName == null) return;
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(element);
    PsiElement substituted = processor.substituteElementToRename(element, editor);
    if (substituted == null || !canRename(project, editor, substituted)) return;
    // Renames directly through RenameUtil and searches neither comments nor text. The platform
    // goes through a RenameProcessor, which also renames related elements and reports conflicts.
    RenameUtil.doRename(substituted, defaultName, RenameUtil.findUsages(substituted, defaultName, false, false, java.util.Map.of()), project, null);
  }

  @Override
  public boolean isAvailableOnDataContext(DataContext dataContext) {
    PsiElement element = getElement(dataContext);
    return element != null && !isVetoed(element);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext) {
    PsiElement element = getElement(dataContext);
    if (element != null) rename(element, project, element, editor, DEFAULT_NAME.getData(dataContext));
  }

  @Override
  public void invoke(Project project, PsiElement[] elements, DataContext dataContext) {
    if (elements.length == 1) rename(elements[0], project, elements[0], null, DEFAULT_NAME.getData(dataContext));
  }
}

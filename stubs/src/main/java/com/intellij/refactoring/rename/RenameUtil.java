// Stand-in for the IDE platform: the Rename refactoring's core: find the usages of an element, rename it and them.
package com.intellij.refactoring.rename;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RenameUtil {
  private RenameUtil() {
  }

  public static UsageInfo[] findUsages(PsiElement element, String newName, boolean searchInStringsAndComments,
                                       boolean searchForTextOccurrences, Map<? extends PsiElement, String> allRenames) {
    List<UsageInfo> result = new ArrayList<>();
    RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(element);
    // Only references are collected here. searchForTextOccurrences, newName and allRenames go
    // unused, and no comment, string or text-occurrence usages are added. The platform's
    // findUsages adds those when the flags ask for them.
    for (PsiReference ref : processor.findReferences(element, element.getUseScope(), searchInStringsAndComments)) {
      result.add(new MoveRenameUsageInfo(ref, element));
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  /**
   * Whether newName may be given to the element: the first registered rename input validator (renameInputValidator)
   * whose pattern accepts the element decides; with none, the language's names validator or identifier characters.
   */
  public static boolean isValidName(Project project, PsiElement element, String newName) {
    if (newName == null || newName.isEmpty()) return false;
    for (RenameInputValidator validator : com.intellij.openapi.extensions.ExtensionPointName.<RenameInputValidator>create("com.intellij.renameInputValidator").getExtensionList()) {
      com.intellij.util.ProcessingContext context = new com.intellij.util.ProcessingContext();
      if (validator.getPattern().accepts(element, context)) return validator.isInputValid(newName, element, context);
    }
    if (element instanceof com.intellij.psi.PsiFileSystemItem) return newName.indexOf('/') < 0 && newName.indexOf('\\') < 0;
    com.intellij.lang.refactoring.NamesValidator names =
      new com.intellij.lang.LanguageExtension<com.intellij.lang.refactoring.NamesValidator>("com.intellij.lang.namesValidator").forLanguage(element.getLanguage());
    if (names != null) return names.isIdentifier(newName.trim(), project);
    return Character.isJavaIdentifierStart(newName.charAt(0)) && newName.chars().allMatch(Character::isJavaIdentifierPart);
  }

  public static void doRename(PsiElement element, String newName, UsageInfo[] usages, Project project, RefactoringElementListener listener) {
    RenamePsiElementProcessor.forElement(element).renameElement(element, newName, usages, listener);
  }

  public static void doRenameGenericNamedElement(PsiElement namedElement, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
    for (UsageInfo usage : usages) rename(usage, newName);
    if (namedElement instanceof PsiNamedElement) ((PsiNamedElement)namedElement).setName(newName);
    if (listener != null) listener.elementRenamed(namedElement);
  }

  public static void rename(UsageInfo info, String newName) {
    PsiReference ref = info.getReference();
    if (ref == null && info.getElement() != null) ref = info.getElement().getReference();
    if (ref != null) ref.handleElementRename(newName);
  }
}

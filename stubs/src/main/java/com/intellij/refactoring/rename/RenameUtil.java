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
    for (PsiReference ref : processor.findReferences(element, null, searchInStringsAndComments)) {
      result.add(new MoveRenameUsageInfo(ref, element));
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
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

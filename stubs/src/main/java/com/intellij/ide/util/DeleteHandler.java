// Stand-in for the IDE platform: deletes PSI elements (the user's confirmation taken as given; no safe delete here).
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class DeleteHandler {
  private DeleteHandler() {
  }

  public static void deletePsiElement(PsiElement[] elementsToDelete, Project project) {
    deletePsiElement(elementsToDelete, project, true);
  }

  public static void deletePsiElement(PsiElement[] elementsToDelete, Project project, boolean needConfirmation) {
    for (PsiElement element : elementsToDelete) {
      if (element.isValid()) element.delete();
    }
  }
}

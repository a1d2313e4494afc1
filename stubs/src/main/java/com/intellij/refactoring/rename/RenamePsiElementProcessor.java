// Stand-in for the IDE platform: language-specific parts of the Rename refactoring for some elements.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;

public abstract class RenamePsiElementProcessor {
  public abstract boolean canProcessElement(PsiElement element);

  public boolean isToSearchInComments(PsiElement element) {
    return false;
  }

  public void setToSearchInComments(PsiElement element, boolean enabled) {
  }

  public boolean isToSearchForTextOccurrences(PsiElement element) {
    return false;
  }

  public void setToSearchForTextOccurrences(PsiElement element, boolean enabled) {
  }

  private static final java.util.List<RenamePsiElementProcessor> PROCESSORS = new java.util.concurrent.CopyOnWriteArrayList<>();

  public static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
    @Override
    public boolean canProcessElement(PsiElement element) {
      return true;
    }
  };

  /** Registers a processor (the extension point's list). */
  public static void register(RenamePsiElementProcessor processor) {
    PROCESSORS.add(processor);
  }

  /** The processors plugin.xml registers, in their order there. */
  public static final com.intellij.openapi.extensions.ExtensionPointName<RenamePsiElementProcessor> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.renamePsiElementProcessor");

  public static RenamePsiElementProcessor forElement(PsiElement element) {
    // Processors added through register are asked before those of the extension point, so they win
    // over any registered in plugin.xml for the same element; the platform's forElement asks only
    // the extension point's list.
    for (RenamePsiElementProcessor p : PROCESSORS) if (p.canProcessElement(element)) return p;
    for (RenamePsiElementProcessor p : EP_NAME.getExtensionList()) if (p.canProcessElement(element)) return p;
    return DEFAULT;
  }

  public void prepareRenaming(PsiElement element, String newName, java.util.Map<PsiElement, String> allRenames,
                              com.intellij.psi.search.SearchScope scope) {
  }

  public void prepareRenaming(PsiElement element, String newName, java.util.Map<PsiElement, String> allRenames) {
    prepareRenaming(element, newName, allRenames, element.getUseScope());
  }

  public java.util.Collection<com.intellij.psi.PsiReference> findReferences(PsiElement element, com.intellij.psi.search.SearchScope searchScope,
                                                                          boolean searchInCommentsAndStrings) {
    return com.intellij.psi.search.searches.ReferencesSearch.search(element, searchScope).findAll();
  }

  public PsiElement substituteElementToRename(PsiElement element, com.intellij.openapi.editor.Editor editor) {
    return element;
  }

  public void substituteElementToRename(PsiElement element, com.intellij.openapi.editor.Editor editor,
                                        com.intellij.openapi.util.Pass<? super PsiElement> renameCallback) {
    PsiElement substituted = substituteElementToRename(element, editor);
    if (substituted != null) renameCallback.pass(substituted);
  }

  public void renameElement(PsiElement element, String newName, com.intellij.usageView.UsageInfo[] usages,
                            com.intellij.refactoring.listeners.RefactoringElementListener listener) {
    RenameUtil.doRenameGenericNamedElement(element, newName, usages, listener);
  }

  public Runnable getPostRenameCallback(PsiElement element, String newName, com.intellij.refactoring.listeners.RefactoringElementListener elementListener) {
    return null;
  }

  public RenameDialog createRenameDialog(com.intellij.openapi.project.Project project, PsiElement element, PsiElement nameSuggestionContext,
                                         com.intellij.openapi.editor.Editor editor) {
    return new RenameDialog(project, element, nameSuggestionContext, editor);
  }
}

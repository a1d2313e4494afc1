// Stand-in for the IDE platform: a documentation provider that also opens and fetches external documentation links.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public interface ExternalDocumentationHandler {
  boolean handleExternal(PsiElement element, PsiElement originalElement);

  boolean handleExternalLink(PsiManager psiManager, String link, PsiElement context);

  default boolean canFetchDocumentationLink(String link) {
    return false;
  }

  default String fetchExternalDocumentation(String link, PsiElement element) {
    return null;
  }

  default boolean canHandleExternal(PsiElement element, PsiElement originalElement) {
    return false;
  }
}

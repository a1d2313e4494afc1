// Stand-in for the IDE platform: quick documentation of elements (HTML).
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import java.util.List;

public interface DocumentationProvider {
  default String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) { return null; }
  default List<String> getUrlFor(PsiElement element, PsiElement originalElement) { return null; }
  default String generateDoc(PsiElement element, PsiElement originalElement) { return null; }
  default String generateRenderedDoc(com.intellij.psi.PsiDocCommentBase comment) { return null; }
  default void collectDocComments(PsiFile file, java.util.function.Consumer<? super com.intellij.psi.PsiDocCommentBase> sink) { }
  default com.intellij.psi.PsiDocCommentBase findDocComment(PsiFile file, com.intellij.openapi.util.TextRange range) { return null; }
  default PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) { return null; }
}

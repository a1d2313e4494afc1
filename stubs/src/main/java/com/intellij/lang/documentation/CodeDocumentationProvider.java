// Stand-in for the IDE platform: documentation provider that also finds and generates doc comments.
package com.intellij.lang.documentation;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

public interface CodeDocumentationProvider extends DocumentationProvider {
  PsiComment findExistingDocComment(PsiComment contextElement);

  Pair<PsiElement, PsiComment> parseContext(PsiElement startPoint);

  String generateDocumentationContentStub(PsiComment contextComment);
}

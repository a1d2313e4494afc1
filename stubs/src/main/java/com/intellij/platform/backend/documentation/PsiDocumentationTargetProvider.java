// Stand-in for the IDE platform: gives the documentation target of an element
// (platform.backend.documentation.psiTargetProvider), null for an element it does not know.
package com.intellij.platform.backend.documentation;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public interface PsiDocumentationTargetProvider {
  ExtensionPointName<PsiDocumentationTargetProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.platform.backend.documentation.psiTargetProvider");

  DocumentationTarget documentationTarget(PsiElement element, PsiElement originalElement);
}

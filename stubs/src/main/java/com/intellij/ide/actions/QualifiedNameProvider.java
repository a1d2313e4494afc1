// Stand-in for the IDE platform: Copy Reference's naming of an element by a qualified name, and the way back.
package com.intellij.ide.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public interface QualifiedNameProvider {
  ExtensionPointName<QualifiedNameProvider> EP_NAME = ExtensionPointName.create("com.intellij.qualifiedNameProvider");

  PsiElement adjustElementToCopy(PsiElement element);

  String getQualifiedName(PsiElement element);

  PsiElement qualifiedNameToElement(String fqn, Project project);
}

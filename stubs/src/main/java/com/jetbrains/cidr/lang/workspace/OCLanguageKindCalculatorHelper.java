// Stand-in for the C-family engine: tells the language kind of files of one language.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLanguageKind;

public interface OCLanguageKindCalculatorHelper {
  ExtensionPointName<OCLanguageKindCalculatorHelper> EP_NAME = ExtensionPointName.create("cidr.lang.languageKindHelper");

  OCLanguageKind getLanguageByPsiFile(PsiFile file);

  OCLanguageKind getSpecifiedLanguage(Project project, VirtualFile file);

  OCLanguageKind getLanguageByExtension(Project project, String name);
}

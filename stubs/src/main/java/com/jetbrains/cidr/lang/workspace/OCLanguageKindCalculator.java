// Stand-in for the C-family engine: works out the language kind of a file through the registered helpers.
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCLanguageKind;

public final class OCLanguageKindCalculator {
  private OCLanguageKindCalculator() {
  }

  /** From the file's name only: the helpers first, then the C-family extensions. */
  public static OCLanguageKind calculateLanguageKindFast(PsiFile file) {
    return getLanguageByExtension(file.getProject(), file.getName());
  }

  public static OCLanguageKind getLanguageByExtension(Project project, String name) {
    for (OCLanguageKindCalculatorHelper helper : OCLanguageKindCalculatorHelper.EP_NAME.getExtensionList()) {
      OCLanguageKind kind = helper.getLanguageByExtension(project, name);
      if (kind != null) return kind;
    }
    String lower = name.toLowerCase(java.util.Locale.ROOT);
    if (lower.endsWith(".mm")) return CLanguageKind.OBJ_CPP;
    if (lower.endsWith(".m")) return CLanguageKind.OBJ_C;
    if (lower.endsWith(".cpp") || lower.endsWith(".cc") || lower.endsWith(".cxx") || lower.endsWith(".hpp")) return CLanguageKind.CPP;
    if (lower.endsWith(".c") || lower.endsWith(".h")) return CLanguageKind.C;
    return null;
  }

  /** The least language the file's extension asks for (a header is C). */
  public static OCLanguageKind calculateMinimalKindByExtension(Project project, String name) {
    return getLanguageByExtension(project, name);
  }

  public static OCLanguageKind getSpecifiedLanguage(Project project, VirtualFile file) {
    for (OCLanguageKindCalculatorHelper helper : OCLanguageKindCalculatorHelper.EP_NAME.getExtensionList()) {
      OCLanguageKind kind = helper.getSpecifiedLanguage(project, file);
      if (kind != null) return kind;
    }
    return null;
  }

  /** The kind a file's type or extension gives, or null. */
  public static OCLanguageKind tryFileTypeAndExtension(Project project, VirtualFile file) {
    OCLanguageKind specified = getSpecifiedLanguage(project, file);
    return specified != null ? specified : getLanguageByExtension(project, file.getName());
  }
}

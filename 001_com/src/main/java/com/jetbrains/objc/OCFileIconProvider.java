/*
 * Picks a file icon for OCFile elements. A header file name gets the header icon first. Otherwise
 * the language kind found from file type and extension selects a C, C++ or Objective-C icon. Any
 * other element or kind returns null and leaves the icon to other providers, and DumbAware lets
 * this run during indexing.
 */
package com.jetbrains.objc;

import com.intellij.ide.IconProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Iconable;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.CLanguageKind;
import com.jetbrains.cidr.lang.OCFileTypeHelpers;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator;

import icons.CidrLangIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFileIconProvider extends IconProvider implements DumbAware {
  @Nullable
  @Override
  public Icon getIcon(@NotNull PsiElement psiElement, @Iconable.IconFlags int i) {
    if (!(psiElement instanceof OCFile)) return null;
    final OCFile ocFile = (OCFile)psiElement;
    String name = ocFile.getName();
    // The header check comes before the kind lookup, so headers of every language share one icon.
    if (OCFileTypeHelpers.isHeaderFile(name)) return CidrLangIcons.FileType_h;
    final OCLanguageKind kind = OCLanguageKindCalculator.tryFileTypeAndExtension(psiElement.getProject(), ocFile.getVirtualFile());
    if (kind instanceof CLanguageKind) {
      switch ((CLanguageKind) kind) {
        case C:
          return CidrLangIcons.FileType_c;
        case CPP:
          return CidrLangIcons.FileType_cpp;
        case OBJ_C:
        // Objective-C and Objective-C++ share the m icon.
        case OBJ_CPP:
          return CidrLangIcons.FileType_m;
      }
    }
    // This is reached for kinds that are not a CLanguageKind, including null, and for constants
    // that have no case.
    return null;
  }
}

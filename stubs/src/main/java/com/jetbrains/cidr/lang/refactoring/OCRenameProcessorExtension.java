// Stand-in for the C-family engine: project-model hooks of C-family renames (cidr.lang.renameProcessorExtension): the
// non-code usages to leave alone, the files renamed along with a file.
package com.jetbrains.cidr.lang.refactoring;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.cidr.lang.refactoring.rename.OCRenameFileProcessor;

public interface OCRenameProcessorExtension {
  ExtensionPointName<OCRenameProcessorExtension> EP_NAME = ExtensionPointName.create("cidr.lang.renameProcessorExtension");

  boolean skipNonCodeUsage(PsiNamedElement elementToRename, UsageInfo usageInfo);

  void findExtraVariants(PsiFileSystemItem variant, String newRootName, OCRenameFileProcessor.VariantProcessor variantProcessor);
}

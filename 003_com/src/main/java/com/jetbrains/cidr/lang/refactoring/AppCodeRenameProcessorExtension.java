/*
 * Adds Xcode-specific behaviour to file renaming. Non-code usages that sit in Core Data model
 * files are skipped. When the renamed file belongs to a variant group in the Xcode project, each
 * of its sibling variants is passed to the processor with the same new root name.
 */
package com.jetbrains.cidr.lang.refactoring;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usageView.UsageInfo;
import com.jetbrains.cidr.coredata.CoreDataModelFileType;
import com.jetbrains.cidr.lang.refactoring.rename.OCRenameFileProcessor;
import com.jetbrains.cidr.xcode.model.PBXGroup;
import com.jetbrains.cidr.xcode.model.PBXReference;
import com.jetbrains.cidr.xcode.model.PBXVariantGroup;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppCodeRenameProcessorExtension implements OCRenameProcessorExtension {

  @Override
  public boolean skipNonCodeUsage(@NotNull PsiNamedElement elementToRename, @NotNull UsageInfo usageInfo) {
    final PsiElement usageElement = usageInfo.getElement();
    // A usage whose element is null is never skipped.
    if (usageElement != null &&
        CoreDataModelFileType.isCoreDataModelFile(usageElement.getContainingFile().getVirtualFile())) {
      return true;
    }
    return false;
  }

  @Override
  public void findExtraVariants(@NotNull PsiFileSystemItem variant, @NotNull String newRootName, @NotNull OCRenameFileProcessor.VariantProcessor variantProcessor) {
    final VirtualFile virtualFile = variant.getVirtualFile();
    if (virtualFile != null) {
      final XcodeMetaData instance = XcodeMetaData.getInstance(variant.getProject());
      // No extra variants are reported until the Xcode metadata has been initialized.
      if (!instance.isInitialized()) return;
      // One file can be referenced several times, so the parent group of each reference is
      // checked.
      final List<PBXReference> references = instance.findAllReferences(virtualFile);
      for (PBXReference reference : references) {
        final PBXGroup group = reference.getParent();
        if (group instanceof PBXVariantGroup) {
          for (PBXReference ref : group.getChildren()) {
            PsiFileSystemItem psiElement = ref.findPsiElement();
            // The sibling list includes the renamed variant itself, so it is excluded here along
            // with references that resolve to nothing or to an invalid element.
            if (psiElement != null && !variant.equals(psiElement) && psiElement.isValid()) {
              variantProcessor.processVariant(psiElement, newRootName);
            }
          }
        }
      }
    }
  }
}

/*
 * Extends the language safe-delete delegate with handling for asset catalogs and the project file.
 * getAdditionalElementsToDelete finds asset catalog image references to the element being deleted,
 * marks each reference's target with a private key and adds it to the deletion. When findUsages is
 * later called on a marked element, the key makes it skip the inherited usage search.
 * findConflicts adds a warning when a file is still listed in the project file as a resource.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.safeDelete.NonCodeUsageSearchInfo;
import com.intellij.refactoring.safeDelete.SafeDeleteProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Processor;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.xcassets.psi.AssetCatalogImageReference;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.refactoring.OCSafeDeleteProcessorDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AppCodeSafeDeleteProcessorDelegate extends OCSafeDeleteProcessorDelegate {
  /**
   * Marks elements that were added only because an asset catalog image refers to a deleted
   * element. Only its presence is checked, not its value.
   */
  private static final Key<Object> ASSET_CATALOG_IMAGE_REF_KEY = Key.create("asset-catalog-image-ref");

  @Override
  public NonCodeUsageSearchInfo findUsages(PsiElement element, PsiElement[] allElementsToDelete, List<UsageInfo> result) {
    if (element.getUserData(ASSET_CATALOG_IMAGE_REF_KEY) != null) {
      // Marked elements report no code usages, only the default rule that treats anything inside
      // the deleted set as deleted.
      return new NonCodeUsageSearchInfo(SafeDeleteProcessor.getDefaultInsideDeletedCondition(allElementsToDelete), element);
    }
    return super.findUsages(element, allElementsToDelete, result);
  }

  @Override
  public Collection<PsiElement> getAdditionalElementsToDelete(final PsiElement element, final Collection<PsiElement> allElementsToDelete,
                                                              boolean askUser) {
    final ArrayList<PsiElement> result = new ArrayList<PsiElement>();
    // The processor always returns true, so the search visits every reference. References whose
    // target is null are skipped.
    ReferencesSearch.search(element).forEach(new Processor<PsiReference>() {
      @Override
      public boolean process(PsiReference reference) {
        if (reference instanceof AssetCatalogImageReference) {
          PsiElement elementToDelete = ((AssetCatalogImageReference)reference).getElementToDelete();
          if (elementToDelete != null) {
            elementToDelete.putUserData(ASSET_CATALOG_IMAGE_REF_KEY, Boolean.TRUE);
            result.add(elementToDelete);
          }
        }
        return true;
      }
    });
    return result;
  }

  @NotNull
  @Override
  public Collection<String> findConflicts(PsiElement element, PsiElement[] allElementsToDelete) {
    Collection<String> conflicts = super.findConflicts(element, allElementsToDelete);
    // The resource warning appears only when the parent found no conflicts. Otherwise the parent's
    // conflicts are returned unchanged.
    if (conflicts.isEmpty() && element instanceof PsiFile && isReferencedFromProjectFileAsResource((PsiFile)element)) {
      //noinspection ConstantConditions
      return Collections.singleton("Resource \"" + ((PsiFile)element).getName() + "\" is referenced from the project file. Safe delete will remove all references.");
    }
    //noinspection ConstantConditions
    return conflicts;
  }

  protected static boolean isReferencedFromProjectFileAsResource(@NotNull PsiFile psiFile) {
    XcodeMetaData metaData = XcodeMetaData.getInstance(psiFile.getProject());
    VirtualFile virtualFile = psiFile.getVirtualFile();
    if (virtualFile == null) {
      return false;
    }
    if (metaData.findAllReferences(virtualFile).isEmpty()) {
      return false;
    }
    // A non-OCFile with any project reference counts, for example an image file. An OCFile counts
    // only when the metadata reports it as belonging to a non-source build phase.
    return !(psiFile instanceof OCFile) || metaData.isFromNonSourceBuildPhase(virtualFile);
  }
}

/*
 * Makes renaming an image set element rename its directory. prepareRenaming adds the directory to
 * the rename map under the new name plus the directory's extension, before the default preparation
 * runs. Example: renaming to "Logo" for a directory "Icon.imageset" queues "Logo.imageset".
 */
package com.jetbrains.cidr.xcode.model.xcassets.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AssetCatalogRenameProcessor extends RenamePsiElementProcessor {
  @Override
  public boolean canProcessElement(@NotNull final PsiElement element) {
    // Only image set elements are handled; other elements use other processors.
    return element instanceof ImageSetPsiElement;
  }

  @Override
  public void prepareRenaming(@NotNull final PsiElement element,
                              @NotNull final String newName,
                              @NotNull final Map<PsiElement, String> allRenames,
                              @NotNull final SearchScope scope) {

    if (element instanceof ImageSetPsiElement) {
      final ImageSetPsiElement imageSet = (ImageSetPsiElement)element;
      allRenames.put(imageSet.getDirectory(), imageSet.getNewName((newName)));
    }

    super.prepareRenaming(element, newName, allRenames, scope);
  }
}

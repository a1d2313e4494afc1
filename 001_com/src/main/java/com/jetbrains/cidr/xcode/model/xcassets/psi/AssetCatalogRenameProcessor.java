/*
 * Extends renaming of an image set element so its backing directory is renamed with it, under the
 * name the element derives from the requested new name. The directory entry is added to the shared
 * rename map before the default preparation runs.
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
    return element instanceof ImageSetPsiElement;
  }

  @Override
  public void prepareRenaming(final PsiElement element, final String newName, final Map<PsiElement, String> allRenames, final SearchScope scope) {
    // prepareRenaming can receive any element, so the type is checked again before the cast.
    if (element instanceof ImageSetPsiElement) {
      final ImageSetPsiElement ise = (ImageSetPsiElement)element;
      allRenames.put(ise.getDirectory(), ise.getNewName(newName));
    }
    super.prepareRenaming(element, newName, allRenames, scope);
  }
}

package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.psi.PsiTreeChangeAdapter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * The application service behind asset catalog support: the image set types it knows and a PSI
 * listener that reports changes of catalogs.
 */
public interface AssetCatalogProvider {
  @NotNull
  Collection<? extends ImageSetType> getImageSetTypes();

  @NotNull
  PsiTreeChangeAdapter changeListener(@NotNull Runnable listener);
}

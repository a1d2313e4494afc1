package com.jetbrains.cidr.xcode.model.xcassets.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.Nullable;

/** A reference to an image of an asset catalog; deleting the image deletes what the reference names (its entry). */
public interface AssetCatalogImageReference extends PsiReference {
  @Nullable
  PsiElement getElementToDelete();
}

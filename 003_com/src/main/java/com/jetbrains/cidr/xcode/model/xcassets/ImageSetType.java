package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;

/**
 * A kind of image set, told by its folder's extension (e.g. "imageset"); it reads a set's folder.
 */
public interface ImageSetType {
  @NotNull
  String getExtension();

  @NotNull
  ImageSetData dataForDirectory(@NotNull PsiDirectory directory);
}

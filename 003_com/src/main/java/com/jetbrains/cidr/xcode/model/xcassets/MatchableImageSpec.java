package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An image whose properties can be matched against a template's, and whose file can be set.
 */
public interface MatchableImageSpec extends ImageSpec, ImagePropertiesHolder {
  boolean hasProperty(@NotNull String name);

  /** The folder and the free name a file dropped on the image gets. */
  @NotNull
  Pair<PsiDirectory, String> getFileInfo(@NotNull PsiFile file, boolean forceNewIfExists);

  /** Makes the image name the file (in its set's folder), or none. */
  void setFile(@Nullable PsiFile file);
}

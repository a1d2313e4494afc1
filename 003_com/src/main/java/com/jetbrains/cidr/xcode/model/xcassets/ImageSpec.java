package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One image of an image set: its slot's name (idiom, orientation, ...), its scale as aux info, and
 * the image file it names, if that file is there.
 */
public interface ImageSpec extends ImageSetEntry {
  @NotNull
  String getDisplayName();

  @NotNull
  String getAuxInfo();

  boolean isUnassigned();

  @Nullable
  PsiFile findFile();

  /** Removes the image's entry where it is unassigned (no file of the set's slot is meant by it). */
  void deleteIfNotUsed();

  /** The folder and the free name a file dropped on the image gets. */
  @NotNull
  Pair<PsiDirectory, String> getFileInfo(@NotNull PsiFile file, boolean forceNewIfExists);

  /** Makes the image name the file (in its set's folder), or none. */
  void setFile(@Nullable PsiFile file);
}

package com.jetbrains.cidr.xcode.model.xcassets;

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
}

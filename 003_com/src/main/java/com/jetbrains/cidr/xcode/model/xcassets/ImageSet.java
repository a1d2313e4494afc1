package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.psi.PsiDirectory;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An image set of an asset catalog: its folder (e.g. Logo.imageset) and its type, which reads the
 * folder's entries.
 */
public final class ImageSet {
  @NotNull private final ImageSetType myType;
  @NotNull private final PsiDirectory myDirectory;

  public ImageSet(@NotNull ImageSetType type, @NotNull PsiDirectory directory) {
    myType = type;
    myDirectory = directory;
  }

  @NotNull
  public PsiDirectory getDirectory() {
    return myDirectory;
  }

  /**
   * Read anew on each call, so the entries follow the folder's Contents.json.
   */
  @NotNull
  public List<? extends ImageSetEntry> getEntries() {
    return myType.dataForDirectory(myDirectory).getEntries();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ImageSet)) return false;
    ImageSet that = (ImageSet)o;
    return myType.equals(that.myType) && myDirectory.equals(that.myDirectory);
  }

  @Override
  public int hashCode() {
    return 31 * myType.hashCode() + myDirectory.hashCode();
  }
}

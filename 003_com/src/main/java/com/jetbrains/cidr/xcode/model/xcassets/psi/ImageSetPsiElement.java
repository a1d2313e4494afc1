/*
 * Presents an image set as a synthetic file-system item whose parent, virtual file, children and
 * directory check are those of the set's directory. Its name is the directory name without the
 * extension. Renaming is split: checkSetName validates the name with the extension added back,
 * setName changes nothing, and the directory is renamed through the map built by
 * AssetCatalogRenameProcessor. Equality follows the wrapped set.
 */
package com.jetbrains.cidr.xcode.model.xcassets.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.impl.SyntheticFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.cidr.xcode.model.xcassets.ImageSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageSetPsiElement extends SyntheticFileSystemItem {
  @NotNull private final ImageSet mySet;

  public ImageSetPsiElement(final Project project, @NotNull final ImageSet set) {
    super(project);
    mySet = set;
  }

  @NotNull
  public ImageSet getSet() {
    return mySet;
  }

  @NotNull
  public PsiDirectory getDirectory() {
    return mySet.getDirectory();
  }

  @Override
  public boolean isDirectory() {
    return getDirectory().isDirectory();
  }

  @Nullable
  @Override
  public PsiFileSystemItem getParent() {
    return getDirectory().getParent();
  }

  @Nullable
  @Override
  public VirtualFile getVirtualFile() {
    return getDirectory().getVirtualFile();
  }

  @Override
  public boolean processChildren(@NotNull final PsiElementProcessor<? super PsiFileSystemItem> processor) {
    return getDirectory().processChildren(processor);
  }

  @NonNls
  public String getNewName(@Nullable final String name) {
    final String extension = getDirectory().getVirtualFile().getExtension();
    // Example: "Logo" for directory "Icon.imageset" becomes "Logo.imageset"; a null name, or a
    // directory without an extension, returns the name unchanged.
    return name != null && extension != null ? String.format("%s.%s", name, extension) : name;
  }

  @Override
  public void checkSetName(final String name) throws IncorrectOperationException {
    // The check runs on the full directory name, so the directory's own rules apply to the result.
    getDirectory().checkSetName(getNewName(name));
  }

  // The directory itself is renamed through AssetCatalogRenameProcessor.
  @Override
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    return getDirectory();
  }

  @NotNull
  @Override
  public String getName() {
    // The extension is hidden, so "Icon.imageset" is shown as "Icon"; getNewName restores it.
    String result = getDirectory().getVirtualFile().getNameWithoutExtension();

    return result;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return ImageSetLanguage.INSTANCE;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ImageSetPsiElement that = (ImageSetPsiElement)o;

    // The project is ignored, so two elements for equal sets are equal; hashCode uses the set as
    // well.
    return getSet().equals(that.getSet());
  }

  @Override
  public int hashCode() {
    return getSet().hashCode();
  }
}

package com.jetbrains.cidr.xcode.model.xcassets;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.xcode.model.xcassets.templates.ImageSpecTemplate;

import java.util.List;

import org.intellij.images.fileTypes.ImageFileTypeManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an image set's folder holds, as its type reads it.
 */
public abstract class ImageSetData {
  @NotNull
  public abstract List<? extends ImageSetEntry> getEntries();

  /** Adds an image of each template to the set (a set whose images are its files takes none). */
  public void addImages(@NotNull List<ImageSpecTemplate> templates) {
  }

  /** True for a file an image of a set can be: an image file or a PDF. */
  public static boolean isValidImage(@Nullable PsiFile file) {
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    return virtualFile != null &&
           (ImageFileTypeManager.getInstance().isImage(virtualFile) || "pdf".equalsIgnoreCase(virtualFile.getExtension()));
  }
}

/*
 * Extension point, named cidr.lang.fileTypeHelper, for plugging in how a file maps to a file type
 * and whether a file name counts as a header or a source.
 */
package com.jetbrains.objc;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OCFileTypeHelper {
  ExtensionPointName<OCFileTypeHelper> EP_NAME = ExtensionPointName.create("cidr.lang.fileTypeHelper");

  /**
   * May return null when this helper gives no type for the file.
   */
  @Nullable
  FileType getFileType(@NotNull VirtualFile virtualFile);
  boolean isHeaderFile(@NotNull String filename);
  boolean isSourceFile(@NotNull String filename);
}

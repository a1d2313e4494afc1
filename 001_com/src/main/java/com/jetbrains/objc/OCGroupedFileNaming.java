/*
 * Extension point for naming schemes that group related files: it tells whether a file belongs to
 * the scheme and maps a name to its base name.
 */
package com.jetbrains.objc;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface OCGroupedFileNaming {
  ExtensionPointName<OCGroupedFileNaming> EP_NAME = ExtensionPointName.create("cidr.lang.groupedFileNaming");

  boolean isGroupedFile(@NotNull VirtualFile file);

  @NotNull
  String getBaseName(@NotNull String name);
}

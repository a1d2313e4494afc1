/*
 * Returns the first registered grouped-file naming that claims the file, so registration order
 * decides between overlapping namings. It returns null for a null file or when no naming claims
 * it.
 */
package com.jetbrains.objc;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;

public class OCGroupedFileNamings {
  @Nullable
  public static OCGroupedFileNaming getGroupedFileNaming(@Nullable VirtualFile file) {
    if (file == null) {
      return null;
    }

    for (OCGroupedFileNaming naming : Extensions.getExtensions(OCGroupedFileNaming.EP_NAME)) {
      if (naming.isGroupedFile(file)) {
        return naming;
      }
    }

    return null;
  }
}

// Stand-in for the IDE platform: a file remembered by URL, found again on each request.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VirtualFilePointer {
  @Nullable VirtualFile getFile();

  @NotNull String getUrl();

  @NotNull String getFileName();

  @NotNull String getPresentableUrl();

  boolean isValid();
}

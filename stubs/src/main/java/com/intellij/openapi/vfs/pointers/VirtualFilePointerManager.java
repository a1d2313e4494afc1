// Stand-in for the IDE platform: makes file pointers; a pointer looks its file up on the local file system when asked.
package com.intellij.openapi.vfs.pointers;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFilePointerManager {
  private static final VirtualFilePointerManager INSTANCE = new VirtualFilePointerManager();

  public static @NotNull VirtualFilePointerManager getInstance() {
    return INSTANCE;
  }

  /**
   * Parent and listener are ignored here, unlike the platform, which disposes the pointer with
   * parent and notifies listener.
   */
  public @NotNull VirtualFilePointer create(@NotNull String url, @NotNull Disposable parent, @Nullable Object listener) {
    return new Pointer(url);
  }

  public @NotNull VirtualFilePointer create(@NotNull VirtualFile file, @NotNull Disposable parent, @Nullable Object listener) {
    return new Pointer("file://" + file.getPath());
  }

  private static final class Pointer implements VirtualFilePointer {
    private final String myUrl;

    Pointer(@NotNull String url) {
      myUrl = url;
    }

    private @NotNull String path() {
      int i = myUrl.indexOf("://");
      return i < 0 ? myUrl : myUrl.substring(i + 3);
    }

    @Override
    public @Nullable VirtualFile getFile() {
      return LocalFileSystem.getInstance().findFileByPath(path());
    }

    @Override
    public @NotNull String getUrl() {
      return myUrl;
    }

    @Override
    public @NotNull String getFileName() {
      String path = path();
      return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public @NotNull String getPresentableUrl() {
      return path();
    }

    @Override
    public boolean isValid() {
      // Always true, unlike the platform after disposal.
      return true;
    }

    @Override
    public String toString() {
      return myUrl;
    }
  }
}

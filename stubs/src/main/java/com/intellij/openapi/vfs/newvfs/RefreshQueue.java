// Stand-in for the IDE platform: refreshes of the virtual file system. The host's files are read from disk when asked,
// so nothing is cached that a refresh would renew; the refresh ends at once and runs its finish callback.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

public class RefreshQueue {
  private static final RefreshQueue INSTANCE = new RefreshQueue();

  public static RefreshQueue getInstance() {
    return INSTANCE;
  }

  public void refresh(boolean async, boolean recursive, Runnable finishRunnable, VirtualFile... files) {
    if (finishRunnable != null) finishRunnable.run();
  }
}

// Stand-in for the IDE platform: one change of the virtual file system.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class VFileEvent {
  private final Object myRequestor;
  private final boolean myIsFromRefresh;

  protected VFileEvent(Object requestor, boolean isFromRefresh) {
    myRequestor = requestor;
    myIsFromRefresh = isFromRefresh;
  }

  /** The file the event is about (for a creation, the new file once it exists). */
  public abstract VirtualFile getFile();

  /** The path of the file (for a move or rename, its path before the change). */
  public abstract String getPath();

  public Object getRequestor() {
    return myRequestor;
  }

  public boolean isFromRefresh() {
    return myIsFromRefresh;
  }

  public boolean isValid() {
    VirtualFile file = getFile();
    return file != null && file.isValid();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getPath() + ")";
  }
}

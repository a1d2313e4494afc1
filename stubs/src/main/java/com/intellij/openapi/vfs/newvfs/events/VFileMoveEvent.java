// Stand-in for the IDE platform: a file or folder was moved to another folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * The file here is only a path, so after the move it still names the old place, unlike the
 * platform's file, which follows the move.
 */
public class VFileMoveEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myOldParent;
  private final VirtualFile myNewParent;

  public VFileMoveEvent(Object requestor, VirtualFile file, VirtualFile newParent) {
    super(requestor, false);
    myFile = file;
    myOldParent = file.getParent();
    myNewParent = newParent;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  public VirtualFile getOldParent() {
    return myOldParent;
  }

  public VirtualFile getNewParent() {
    return myNewParent;
  }

  @Override
  public String getPath() {
    return myOldParent.getPath() + "/" + myFile.getName();
  }

  public String getOldPath() {
    return getPath();
  }

  public String getNewPath() {
    return myNewParent.getPath() + "/" + myFile.getName();
  }
}

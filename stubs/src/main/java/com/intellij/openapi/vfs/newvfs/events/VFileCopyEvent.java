// Stand-in for the IDE platform: a file was copied into a folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Holds the original file, the target folder and the copy's name; the copy is looked up on disk
 * only when asked.
 */
public class VFileCopyEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final VirtualFile myNewParent;
  private final String myNewChildName;

  public VFileCopyEvent(Object requestor, VirtualFile original, VirtualFile newParent, String newChildName) {
    super(requestor, false);
    myFile = original;
    myNewParent = newParent;
    myNewChildName = newChildName;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  public VirtualFile getNewParent() {
    return myNewParent;
  }

  public String getNewChildName() {
    return myNewChildName;
  }

  public VirtualFile findCreatedFile() {
    return myNewParent.findChild(myNewChildName);
  }

  @Override
  public String getPath() {
    return myNewParent.getPath() + "/" + myNewChildName;
  }
}

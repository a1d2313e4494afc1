// Stand-in for the IDE platform: a file or folder was created in a folder.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Names the new file by its folder and name; getFile looks it up on disk, so it gives null until
 * the file exists.
 */
public class VFileCreateEvent extends VFileEvent {
  private final VirtualFile myParent;
  private final String myChildName;
  private final boolean myDirectory;

  public VFileCreateEvent(Object requestor, VirtualFile parent, String childName, boolean isDirectory, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myParent = parent;
    myChildName = childName;
    myDirectory = isDirectory;
  }

  public VirtualFile getParent() {
    return myParent;
  }

  public String getChildName() {
    return myChildName;
  }

  public boolean isDirectory() {
    return myDirectory;
  }

  @Override
  public VirtualFile getFile() {
    return myParent.findChild(myChildName);
  }

  @Override
  public String getPath() {
    return myParent.getPath() + "/" + myChildName;
  }
}

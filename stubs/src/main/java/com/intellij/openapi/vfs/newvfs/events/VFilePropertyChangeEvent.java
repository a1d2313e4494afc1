// Stand-in for the IDE platform: a property of a file (its name, encoding, ...) changed.
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

public class VFilePropertyChangeEvent extends VFileEvent {
  private final VirtualFile myFile;
  private final String myPropertyName;
  private final Object myOldValue;
  private final Object myNewValue;

  public VFilePropertyChangeEvent(Object requestor, VirtualFile file, String propertyName, Object oldValue, Object newValue, boolean isFromRefresh) {
    super(requestor, isFromRefresh);
    myFile = file;
    myPropertyName = propertyName;
    myOldValue = oldValue;
    myNewValue = newValue;
  }

  @Override
  public VirtualFile getFile() {
    return myFile;
  }

  public String getPropertyName() {
    return myPropertyName;
  }

  public Object getOldValue() {
    return myOldValue;
  }

  public Object getNewValue() {
    return myNewValue;
  }

  public boolean isRename() {
    return VirtualFile.PROP_NAME.equals(myPropertyName);
  }

  /** The file's path before the change (under the old name for a rename). */
  public String getOldPath() {
    return getPath();
  }

  /** For a rename, the path under the old name. */
  @Override
  public String getPath() {
    if (isRename() && myFile.getParent() != null) return myFile.getParent().getPath() + "/" + myOldValue;
    return myFile.getPath();
  }
}

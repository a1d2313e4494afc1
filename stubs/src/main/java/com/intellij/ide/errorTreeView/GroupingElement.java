// Stand-in for the IDE platform: a node of the Messages tree that groups messages (by their file or a name).
package com.intellij.ide.errorTreeView;

import com.intellij.openapi.vfs.VirtualFile;

public class GroupingElement extends ErrorTreeElement {
  private final String myName;
  private final VirtualFile myFile;

  public GroupingElement(String name, Object data, VirtualFile file) {
    super(ErrorTreeElementKind.GENERIC);
    myName = name;
    myFile = file;
  }

  public String getName() {
    return myName;
  }

  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public String[] getText() {
    return new String[]{myName};
  }
}

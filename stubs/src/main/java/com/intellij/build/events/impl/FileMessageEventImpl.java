// Stand-in for the IDE platform: a build message that points at a place in a file.
package com.intellij.build.events.impl;

import com.intellij.build.FilePosition;

public class FileMessageEventImpl extends MessageEventImpl {
  private final FilePosition myFilePosition;

  public FileMessageEventImpl(Object parentId, Kind kind, String group, String message, String detailedMessage, FilePosition filePosition) {
    super(parentId, kind, group, message, detailedMessage);
    myFilePosition = filePosition;
  }

  public FilePosition getFilePosition() {
    return myFilePosition;
  }
}

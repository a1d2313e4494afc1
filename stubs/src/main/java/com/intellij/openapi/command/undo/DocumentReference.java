// Stand-in for the IDE platform: what the undo history records an edit against (a file).
package com.intellij.openapi.command.undo;

import com.intellij.openapi.vfs.VirtualFile;

public interface DocumentReference {
  VirtualFile getFile();
}

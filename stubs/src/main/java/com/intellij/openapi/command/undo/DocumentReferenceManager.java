// Stand-in for the IDE platform: makes the undo history's references to files.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.vfs.VirtualFile;

public class DocumentReferenceManager {
  private static final DocumentReferenceManager INSTANCE = new DocumentReferenceManager();

  public static DocumentReferenceManager getInstance() {
    return INSTANCE;
  }

  public DocumentReference create(VirtualFile file) {
    return () -> file;
  }
}

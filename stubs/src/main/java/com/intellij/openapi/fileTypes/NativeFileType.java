// Stand-in for the IDE platform: files the system opens in their own application; this host opens none.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public final class NativeFileType {
  private NativeFileType() {
  }

  /** Opens the file in the application the system associates with it; false where none can be started (always here). */
  public static boolean openAssociatedApplication(VirtualFile file) {
    return false;
  }
}

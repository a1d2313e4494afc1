// Stand-in for the IDE platform: drops from a list of files those that lie inside another file of the list.
package com.intellij.openapi.vcs;

import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

public final class FilterDescendantVirtualFiles {
  private FilterDescendantVirtualFiles() {
  }

  public static void filter(List<VirtualFile> files) {
    files.removeIf(file -> files.stream().anyMatch(other -> !other.equals(file) && VfsUtilCore.isAncestor(other, file, true)));
  }
}

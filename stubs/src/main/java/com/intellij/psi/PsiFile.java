// Stand-in for the IDE platform: the parsed tree of one file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiFileSystemItem {
  default VirtualFile getVirtualFile() { return null; }
  default String getName() { VirtualFile f = getVirtualFile(); return f == null ? "" : f.getName(); }
}

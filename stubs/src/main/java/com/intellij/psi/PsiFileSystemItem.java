// Stand-in for the IDE platform: a PSI file or directory, backed by a virtual file.
package com.intellij.psi;

import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

import javax.swing.Icon;

public interface PsiFileSystemItem extends PsiNamedElement, Navigatable, Iconable {
  @Override
  default PsiElement setName(String name) {
    // Renaming always throws in this stub, whereas the platform's files and directories can be
    // renamed.
    throw new UnsupportedOperationException("renaming files is not supported by the host stand-in");
  }

  VirtualFile getVirtualFile();

  default String getName() {
    VirtualFile f = getVirtualFile();
    return f == null ? "" : f.getName();
  }

  default boolean isDirectory() {
    VirtualFile f = getVirtualFile();
    return f != null && f.isDirectory();
  }

  @Override
  default Icon getIcon(int flags) {
    return null;
  }
}

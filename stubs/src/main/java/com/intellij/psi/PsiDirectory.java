// Stand-in for the IDE platform: a PSI directory.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  @Override
  default boolean isDirectory() {
    return true;
  }
}

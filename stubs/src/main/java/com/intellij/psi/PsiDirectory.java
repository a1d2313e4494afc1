// Stand-in for the IDE platform: a PSI directory.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  @Override
  default boolean isDirectory() {
    return true;
  }

  /** The folders in the directory. */
  default PsiDirectory[] getSubdirectories() {
    return java.util.Arrays.stream(getChildren()).filter(c -> c instanceof PsiDirectory).toArray(PsiDirectory[]::new);
  }

  /** The files in the directory. */
  default PsiFile[] getFiles() {
    return java.util.Arrays.stream(getChildren()).filter(c -> c instanceof PsiFile).toArray(PsiFile[]::new);
  }

  /** The file of that name in the directory; null where there is none. */
  default PsiFile findFile(String name) {
    com.intellij.openapi.vfs.VirtualFile dir = getVirtualFile();
    com.intellij.openapi.vfs.VirtualFile child = dir == null ? null : dir.findChild(name);
    return child == null || child.isDirectory() ? null : PsiManager.getInstance(getProject()).findFile(child);
  }
}

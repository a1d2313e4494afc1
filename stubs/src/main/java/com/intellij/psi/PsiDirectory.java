// Stand-in for the IDE platform: a PSI directory.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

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

  /** The folder holding this one; null at a file-system root. */
  @Override
  default PsiDirectory getParent() {
    com.intellij.openapi.vfs.VirtualFile dir = getVirtualFile();
    com.intellij.openapi.vfs.VirtualFile parent = dir == null ? null : dir.getParent();
    return parent == null ? null : PsiManager.getInstance(getProject()).findDirectory(parent);
  }

  /** Hands each file and folder in the directory to the processor until it answers false. */
  default boolean processChildren(com.intellij.psi.search.PsiElementProcessor<? super PsiFileSystemItem> processor) {
    for (PsiElement child : getChildren()) {
      if (child instanceof PsiFileSystemItem && !processor.execute((PsiFileSystemItem)child)) return false;
    }
    return true;
  }

  /** Refuses a name that is empty or holds a path separator. */
  default void checkSetName(String name) throws com.intellij.util.IncorrectOperationException {
    if (name == null || name.isEmpty() || name.contains("/")) {
      throw new com.intellij.util.IncorrectOperationException("Invalid directory name: " + name);
    }
  }

  /** Refuses a name a folder could not be made of, and a name a file or folder in the directory has. */
  default void checkCreateSubdirectory(String name) throws com.intellij.util.IncorrectOperationException {
    checkSetName(name);
    com.intellij.openapi.vfs.VirtualFile dir = getVirtualFile();
    if (dir != null && dir.findChild(name) != null) {
      throw new com.intellij.util.IncorrectOperationException("Cannot create directory '" + name + "': it already exists in " + dir.getPresentableUrl());
    }
  }

  /** Makes the folder of that name in the directory (on disk). */
  default PsiDirectory createSubdirectory(String name) throws com.intellij.util.IncorrectOperationException {
    checkCreateSubdirectory(name);
    java.nio.file.Path path = getVirtualFile().toNioPath().resolve(name);
    try {
      java.nio.file.Files.createDirectory(path);
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException("Cannot create directory '" + name + "': " + e.getMessage());
    }
    return PsiManager.getInstance(getProject()).findDirectory(com.intellij.openapi.vfs.VfsUtil.findFile(path, true));
  }

  /** Shown as its name. */
  default com.intellij.navigation.ItemPresentation getPresentation() {
    String name = getName();
    return new com.intellij.navigation.ItemPresentation() {
      @Override
      public String getPresentableText() { return name; }

      @Override
      public javax.swing.Icon getIcon(boolean unused) { return null; }
    };
  }

  /** The file of that name in the directory; null where there is none. */
  default PsiFile findFile(String name) {
    com.intellij.openapi.vfs.VirtualFile dir = getVirtualFile();
    com.intellij.openapi.vfs.VirtualFile child = dir == null ? null : dir.findChild(name);
    return child == null || child.isDirectory() ? null : PsiManager.getInstance(getProject()).findFile(child);
  }
}

// Stand-in for the IDE platform: a file system of virtual files.
package com.intellij.openapi.vfs;

public abstract class VirtualFileSystem {
  public abstract String getProtocol();

  /** A file name is valid when it is not empty, not "." or "..", and holds no separator or NUL. */
  public boolean isValidName(String name) {
    return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
           && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
  }

  /** The file at a path on disk, null when there is none. */
  public VirtualFile findFileByPath(String path) {
    java.nio.file.Path p = java.nio.file.Paths.get(path);
    return java.nio.file.Files.exists(p) ? new VirtualFile(p) : null;
  }

  public VirtualFile refreshAndFindFileByPath(String path) {
    return findFileByPath(path);
  }
}

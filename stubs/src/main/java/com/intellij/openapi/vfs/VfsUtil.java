// Stand-in for the IDE platform: conversions between virtual files and java.io files.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil extends VfsUtilCore {
  public static File virtualToIoFile(VirtualFile file) {
    return VfsUtilCore.virtualToIoFile(file);
  }

  /** The file at the path, null when nothing is there. */
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return file.exists() ? new VirtualFile(file.toPath().toAbsolutePath().normalize()) : null;
  }

  public static VirtualFile findFile(java.nio.file.Path path, boolean refreshIfNeeded) {
    return findFileByIoFile(path.toFile(), refreshIfNeeded);
  }

  public static VirtualFile createDirectories(String directoryPath) throws java.io.IOException {
    java.nio.file.Path path = java.nio.file.Files.createDirectories(java.nio.file.Path.of(directoryPath));
    return new VirtualFile(path);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
  }

  /** The child folder of that name, made where it is missing. */
  public static VirtualFile createDirectoryIfMissing(String directoryPath) throws java.io.IOException {
    java.io.File dir = new java.io.File(directoryPath);
    if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("Cannot create " + directoryPath);
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir);
  }

  public static VirtualFile createDirectoryIfMissing(VirtualFile parent, String relativePath) throws java.io.IOException {
    return createDirectories(new File(parent.getPath(), relativePath).getPath());
  }
}

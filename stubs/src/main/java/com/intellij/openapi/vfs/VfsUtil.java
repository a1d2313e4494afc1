// Stand-in for the IDE platform: conversions between virtual files and java.io files.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil extends VfsUtilCore {
  public static File virtualToIoFile(VirtualFile file) {
    return VfsUtilCore.virtualToIoFile(file);
  }

  /** The URL of a virtual file's URL (file://path), null when it is not one. */
  public static java.net.URL convertToURL(String vfsUrl) {
    try {
      return vfsUrl.startsWith("file://") ? new java.net.URL("file", "", vfsUrl.substring("file://".length())) : null;
    }
    catch (java.net.MalformedURLException e) {
      return null;
    }
  }

  /** The local file of a file: URL, null when nothing is there. */
  public static VirtualFile findFileByURL(java.net.URL url) {
    return "file".equals(url.getProtocol()) ? LocalFileSystem.getInstance().findFileByPath(url.getPath()) : null;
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

  /** Marks the files (and, recursively, their children) for the next refresh; this host's files are read from disk each time. */
  public static void markDirty(boolean recursive, boolean reloadChildren, VirtualFile... files) {
  }

  /** The child folder of that name, made where it is missing. */
  public static VirtualFile createDirectoryIfMissing(String directoryPath) throws java.io.IOException {
    java.io.File dir = new java.io.File(directoryPath);
    if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("Cannot create " + directoryPath);
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir);
  }

  /** Copies the file (a folder with what it holds) into the folder; the copy. */
  public static VirtualFile copy(Object requestor, VirtualFile file, VirtualFile toDir) throws java.io.IOException {
    java.nio.file.Path source = file.toNioPath();
    java.nio.file.Path target = toDir.toNioPath().resolve(file.getName());
    try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(source)) {
      for (java.nio.file.Path each : (Iterable<java.nio.file.Path>)paths::iterator) {
        java.nio.file.Path to = target.resolve(source.relativize(each).toString());
        if (java.nio.file.Files.isDirectory(each)) java.nio.file.Files.createDirectories(to);
        else java.nio.file.Files.copy(each, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return new VirtualFile(target);
  }

  /** Writes the text as the file's whole content. */
  public static void saveText(VirtualFile file, String text) throws java.io.IOException {
    java.nio.file.Files.writeString(file.toNioPath(), text);
  }

  public static VirtualFile createDirectoryIfMissing(VirtualFile parent, String relativePath) throws java.io.IOException {
    return createDirectories(new File(parent.getPath(), relativePath).getPath());
  }
}

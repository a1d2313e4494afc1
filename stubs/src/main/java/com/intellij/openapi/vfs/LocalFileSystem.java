// Stand-in for the IDE platform: the local file system, handing out virtual files over disk paths.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  public VirtualFile findFileByPath(String path) {
    Path p = Path.of(path);
    return Files.exists(p) ? new VirtualFile(p) : null;
  }

  /** The file, told as created first where it appeared in an open project's folder since the file system read it. */
  public VirtualFile refreshAndFindFileByPath(String path) {
    VirtualFileManager.getInstance().refresh(Path.of(path));
    return findFileByPath(path);
  }

  /** Nothing is cached here, so a refresh has nothing to reread; the callback runs at once. */
  public void refreshIoFiles(java.util.Collection<? extends java.io.File> files, boolean async, boolean recursive, Runnable onFinish) {
    if (onFinish != null) onFinish.run();
  }

  public void refreshIoFiles(Iterable<? extends java.io.File> files, boolean async, boolean recursive, Runnable onFinish) {
    if (onFinish != null) onFinish.run();
  }

  /** Reads the files again from disk: virtual files here always read the disk, so there is nothing to refresh. */
  public void refreshFiles(Iterable<? extends VirtualFile> files) {
  }

  /** The same for every file, without the file watcher. */
  public void refreshWithoutFileWatcher(boolean asynchronous) {
  }

  public VirtualFile refreshAndFindFileByIoFile(java.io.File file) {
    return refreshAndFindFileByPath(file.getPath());
  }

  public VirtualFile findFileByNioFile(java.nio.file.Path path) {
    return findFileByPath(path.toString());
  }

  public VirtualFile findFileByIoFile(java.io.File file) {
    return findFileByPath(file.getPath());
  }
}

// Stand-in for the IDE platform: file types by name and extension (the file-type registry of plugin.xml).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public class FileTypeManager extends FileTypeRegistry {
  private static final FileTypeManager INSTANCE = new FileTypeManager();

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  /** Version-control and build folders the IDE would not show. */
  public boolean isFileIgnored(String name) {
    return name.equals(".git") || name.equals(".svn") || name.equals(".hg") || name.equals(".DS_Store");
  }

  public boolean isFileIgnored(VirtualFile file) {
    return isFileIgnored(file.getName());
  }

  public FileType getFileTypeByExtension(String extension) {
    return getFileTypeByFileName("x." + extension);
  }
}

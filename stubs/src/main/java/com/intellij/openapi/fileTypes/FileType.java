// Stand-in for the IDE platform: a kind of file, known by name and default extension.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  String getName();
  String getDescription();
  default String getDisplayName() { return getName(); }
  String getDefaultExtension();
  Icon getIcon();
  boolean isBinary();
  default boolean isReadOnly() { return false; }
  default String getCharset(com.intellij.openapi.vfs.VirtualFile file, byte[] content) { return null; }
}

// Stand-in for the IDE platform: the file type of files no registered type claims.
package com.intellij.openapi.fileTypes;

public final class UnknownFileType {
  public static final FileType INSTANCE = FileTypeRegistry.UNKNOWN;

  private UnknownFileType() {
  }
}

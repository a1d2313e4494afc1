// Stand-in for the IDE platform: ready-made file filters.
package com.intellij.openapi.util.io;

import java.io.FileFilter;

public final class FileFilters {
  private FileFilters() {
  }

  /** Files whose extension is this one (case-insensitive). */
  public static FileFilter withExtension(String extension) {
    String suffix = "." + extension.toLowerCase();
    return file -> file.getName().toLowerCase().endsWith(suffix);
  }
}

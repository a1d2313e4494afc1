// Stand-in for the IDE platform: file-name helpers.
package com.intellij.openapi.util.io;

import java.io.File;

public class FileUtilRt {
  public static final int MEGABYTE = 1024 * 1024;
  public static final java.io.FileFilter ALL_DIRECTORIES = File::isDirectory;

  /** The part after the last dot, "" when there is none. */
  public static String getExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return dot > slash ? fileName.substring(dot + 1) : "";
  }

  public static String getNameWithoutExtension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
    return dot > slash ? fileName.substring(0, dot) : fileName;
  }

  /** Whether the file name has the extension (case-insensitive, as on macOS). */
  public static boolean extensionEquals(String fileName, String extension) {
    return getExtension(fileName).equalsIgnoreCase(extension);
  }

  /** Whether two file names are equal (case-insensitive, as on macOS). */
  public static boolean fileNameEquals(String name1, String name2) {
    return name1.equalsIgnoreCase(name2);
  }

  /** Whether the file's name is the given name (case as the file system compares it). */
  public static boolean fileNameEquals(File file, String name) {
    return fileNameEquals(file.getName(), name);
  }

  public static boolean fileNameEquals(File file1, File file2) {
    return fileNameEquals(file1.getPath(), file2.getPath());
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  /** The path of file relative to base (with "/" separators), null when there is none. */
  public static String getRelativePath(File base, File file) {
    try {
      java.nio.file.Path b = base.toPath().toAbsolutePath().normalize();
      java.nio.file.Path f = file.toPath().toAbsolutePath().normalize();
      return toSystemIndependentName(b.relativize(f).toString());
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  public static String getRelativePath(String basePath, String filePath, char separator) {
    String relative = getRelativePath(new File(basePath), new File(filePath));
    return relative == null ? null : relative.replace('/', separator);
  }
}

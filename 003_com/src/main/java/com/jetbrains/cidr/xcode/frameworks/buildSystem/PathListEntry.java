/*
 * Turns one word of a path-list setting into a normalized, slash-separated path plus a recursive
 * flag; parse does the reading, while equals, hashCode and toString all use both fields, and
 * toString writes the suffix back.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Objects;

/** One entry of a path-list build setting (HEADER_SEARCH_PATHS, FRAMEWORK_SEARCH_PATHS, ...): a folder, maybe recursive. */
public final class PathListEntry {
  private static final String RECURSIVE_SUFFIX = "/**";

  @NotNull private final String myPath;
  private final boolean myRecursive;

  public PathListEntry(@NotNull String path, boolean recursive) {
    myPath = path;
    myRecursive = recursive;
  }

  /** Reads one word of the setting; relative paths are taken against basePath. Null for an empty or unresolved word. */
  @Nullable
  public static PathListEntry parse(@NotNull String word, @Nullable String basePath) {
    String path = word.trim();
    // Both macro spellings of inherited are skipped here rather than resolved.
    if (path.isEmpty() || path.equals("$(inherited)") || path.equals("${inherited}")) return null;
    boolean recursive = false;
    if (path.endsWith(RECURSIVE_SUFFIX)) {
      recursive = true;
      path = path.substring(0, path.length() - RECURSIVE_SUFFIX.length());
      if (path.isEmpty()) path = "/";
    }
    else if (path.equals("**")) {
      recursive = true;
      path = ".";
    }
    File file = new File(path);
    if (!file.isAbsolute() && basePath != null) file = new File(basePath, path);
    String normalized = file.toPath().normalize().toString().replace(File.separatorChar, '/');
    // Normalizing "." yields an empty string, which is mapped back to ".".
    return new PathListEntry(normalized.isEmpty() ? "." : normalized, recursive);
  }

  @NotNull
  public String getPath() {
    return myPath;
  }

  @NotNull
  public File getFile() {
    return new File(myPath);
  }

  public boolean isRecursive() {
    return myRecursive;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PathListEntry && myRecursive == ((PathListEntry)o).myRecursive && myPath.equals(((PathListEntry)o).myPath);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myPath, myRecursive);
  }

  @Override
  public String toString() {
    return myRecursive ? myPath + RECURSIVE_SUFFIX : myPath;
  }
}

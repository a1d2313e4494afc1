// Stand-in for the IDE platform: sets of paths or files compared as the file system compares them (case-insensitive on macOS; here as given).
package com.intellij.util.containers;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class FileCollectionFactory {
  private FileCollectionFactory() {
  }

  public static Set<String> createCanonicalFilePathSet() {
    return new HashSet<>();
  }

  public static Set<String> createCanonicalFilePathSet(Collection<String> paths) {
    return new HashSet<>(paths);
  }

  public static Set<File> createCanonicalFileSet() {
    return new HashSet<>();
  }

  public static Set<File> createCanonicalFileSet(Collection<? extends File> files) {
    return new HashSet<>(files);
  }

}

// Stand-in for the C-family engine: the C-family source and header extensions and the language kind of a file name.
package com.jetbrains.cidr.lang;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class OCFileTypeHelpers {
  private static final Set<String> HEADER_EXTENSIONS = Set.of("h", "hh", "hpp", "hxx", "inc", "pch");
  private static final List<String> ALL_EXTENSIONS = List.of("c", "m", "mm", "cc", "cpp", "cxx", "c++", "h", "hh", "hpp", "hxx", "inc", "pch");

  /** The header and the source extensions of C-family files. */
  public static final List<String> HEADER_FILE_EXTENSIONS = List.of("h", "hh", "hpp", "hxx", "inc", "pch");
  public static final List<String> SOURCE_FILE_EXTENSIONS = List.of("c", "m", "mm", "cc", "cpp", "cxx", "c++");

  private OCFileTypeHelpers() {
  }

  public static List<String> allExtensions() {
    return ALL_EXTENSIONS;
  }

  private static String extension(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
  }

  public static boolean isHeaderFile(String fileName) {
    return HEADER_EXTENSIONS.contains(extension(fileName));
  }

  /** The kind of a source file name; headers and unknown extensions give null. */
  public static OCLanguageKind getLanguageKind(String fileName) {
    switch (extension(fileName)) {
      case "c": return CLanguageKind.C;
      case "m": return CLanguageKind.OBJ_C;
      case "mm": return CLanguageKind.OBJ_CPP;
      case "cc": case "cpp": case "cxx": case "c++": return CLanguageKind.CPP;
      default: return null;
    }
  }
}

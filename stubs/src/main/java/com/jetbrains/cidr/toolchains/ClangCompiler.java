// Stand-in for the C-family engine: the Clang compiler's switches; here the language of a source.
package com.jetbrains.cidr.toolchains;

import com.jetbrains.cidr.lang.OCLanguageKind;

public final class ClangCompiler {
  private ClangCompiler() {
  }

  /** `-x LANGUAGE` for the language kind. */
  public static String[] getLanguageOption(OCLanguageKind kind) {
    String language = kind.isObjC() ? (kind.isCpp() ? "objective-c++" : "objective-c") : (kind.isCpp() ? "c++" : "c");
    return new String[]{"-x", language};
  }
}

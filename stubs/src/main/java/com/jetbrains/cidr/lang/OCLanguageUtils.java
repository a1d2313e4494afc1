// Stand-in for the C-family engine: language questions about files.
package com.jetbrains.cidr.lang;

import com.intellij.psi.PsiFile;

public final class OCLanguageUtils {
  private OCLanguageUtils() {
  }

  /** Whether the engine resolves the file itself: C-family files (Swift files are resolved by the Swift code). */
  public static boolean supportsResolve(PsiFile file) {
    return file != null && file.getLanguage() == OCLanguage.getInstance();
  }
}

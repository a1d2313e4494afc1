// Stand-in for the C-family engine: the preprocessor context a header is read in.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLanguageKind;

public final class OCHeaderContextCache {
  private OCHeaderContextCache() {
  }

  public static OCInclusionContext calculateHeaderContext(PsiFile file, OCLanguageKind languageKind) {
    return new OCInclusionContext();
  }
}

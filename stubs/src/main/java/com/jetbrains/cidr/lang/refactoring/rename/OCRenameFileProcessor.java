// Stand-in for the C-family engine: the rename of a C-family file; here only the callback through which the files
// renamed along with it (variants) are handed over.
package com.jetbrains.cidr.lang.refactoring.rename;

import com.intellij.psi.PsiFileSystemItem;

public class OCRenameFileProcessor {
  public interface VariantProcessor {
    void processVariant(PsiFileSystemItem variant, String newRootName);
  }
}

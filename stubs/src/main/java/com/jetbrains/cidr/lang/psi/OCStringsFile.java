// Stand-in for the C-family engine: the PSI of a .strings file (a localization table of key = value; pairs).
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiFile;

public interface OCStringsFile extends PsiFile {
  /** The file's pairs in their order. */
  OCLocalizedString[] getStringPairs();

  /** The first pair of the key, or null. */
  OCLocalizedString findStringPair(String key);
}

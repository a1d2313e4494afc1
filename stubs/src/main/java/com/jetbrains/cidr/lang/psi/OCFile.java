// Stand-in for the C-family engine: a parsed C-family source or header file.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLanguageKind;

public interface OCFile extends PsiFile {
  /** The language the file is parsed as (C, C++, Objective-C, ...). */
  OCLanguageKind getKind();
}

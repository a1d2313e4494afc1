// Stand-in for the IDE platform: a reference written as several pieces of its element's text.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

import java.util.List;

public interface MultiRangeReference extends PsiReference {
  /** The pieces, in the element's coordinates. */
  List<TextRange> getRanges();
}

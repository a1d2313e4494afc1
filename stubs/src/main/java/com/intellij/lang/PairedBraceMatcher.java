// Stand-in for the IDE platform: the brace pairs of a language (highlighting of matching braces, auto-close).
package com.intellij.lang;

import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

public interface PairedBraceMatcher {
  BracePair[] getPairs();

  boolean isPairedBracesAllowedBeforeType(IElementType lbraceType, IElementType contextType);

  int getCodeConstructStart(PsiFile file, int openingBraceOffset);
}

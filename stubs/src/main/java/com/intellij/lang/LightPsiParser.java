// Stand-in for the IDE platform: a parser that only sets markers (the tree is built later from them).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface LightPsiParser {
  void parseLight(IElementType root, PsiBuilder builder);
}

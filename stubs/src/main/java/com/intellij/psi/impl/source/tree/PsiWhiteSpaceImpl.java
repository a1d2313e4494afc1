// Stand-in for the IDE platform: a whitespace leaf.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
  public PsiWhiteSpaceImpl(CharSequence text) {
    super(TokenType.WHITE_SPACE, text);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitWhiteSpace(this);
  }

  @Override
  public String toString() {
    return "PsiWhiteSpace";
  }
}

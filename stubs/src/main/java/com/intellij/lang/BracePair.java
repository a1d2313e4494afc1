// Stand-in for the IDE platform: a pair of brace token types (structural when it delimits blocks).
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public class BracePair {
  private final IElementType leftBrace;
  private final IElementType rightBrace;
  private final boolean structural;

  public BracePair(IElementType leftBrace, IElementType rightBrace, boolean structural) {
    this.leftBrace = leftBrace;
    this.rightBrace = rightBrace;
    this.structural = structural;
  }

  public IElementType getLeftBraceType() { return leftBrace; }
  public IElementType getRightBraceType() { return rightBrace; }
  public boolean isStructural() { return structural; }
}

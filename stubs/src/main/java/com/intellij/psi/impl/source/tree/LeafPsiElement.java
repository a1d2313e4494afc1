// Stand-in for the IDE platform: a leaf of a parsed source tree (one token with its type and text).
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement implements PsiElement {
  private final IElementType myType;
  private final CharSequence myText;

  public LeafPsiElement(IElementType type, CharSequence text) {
    myType = type;
    myText = text;
  }

  public IElementType getElementType() {
    return myType;
  }

  @Override
  public String getText() {
    return myText.toString();
  }

  @Override
  public String toString() {
    return "PsiElement(" + myType + ")";
  }
}

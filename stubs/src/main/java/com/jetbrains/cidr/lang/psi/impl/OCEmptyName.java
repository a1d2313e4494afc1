// Stand-in for the C-family engine: the empty name of an unnamed declaration (a placeholder element without text).
package com.jetbrains.cidr.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

public class OCEmptyName extends ASTWrapperPsiElement {
  public OCEmptyName(ASTNode node) {
    super(node);
  }
}

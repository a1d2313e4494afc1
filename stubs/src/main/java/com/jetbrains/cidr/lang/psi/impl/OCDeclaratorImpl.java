// Stand-in for the C-family engine: the PSI of a declarator, its children found by element type.
package com.jetbrains.cidr.lang.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.lang.psi.OCDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public class OCDeclaratorImpl extends ASTWrapperPsiElement implements OCDeclarator {
  public OCDeclaratorImpl(ASTNode node) {
    super(node);
  }

  @Override
  public <T extends PsiElement> T findChildByType(IElementType type) {
    return super.findChildByType(type);
  }

  /** No symbol tables are built from parsed C-family code here. */
  @Override
  public OCSymbol getSymbol() {
    return null;
  }
}

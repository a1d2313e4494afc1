/*
 * PSI node for an operator sign; its behaviour comes from the operator-sign base class, and this
 * class only adds visitor dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftOperatorSignImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftOperatorSignGenImpl extends SwiftOperatorSignImpl implements SwiftOperatorSign {
  public SwiftOperatorSignGenImpl(ASTNode node) { super(node); }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOperatorSign(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors reach visitOperatorSign; other visitors fall back to the base class handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }


}

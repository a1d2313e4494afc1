/*
 * PSI element for the try operator that adds only visitor dispatch on top of SwiftTryOperatorImpl,
 * sending Swift visitors to visitTryOperator.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftTryOperatorGenImpl extends SwiftTryOperatorImpl implements SwiftTryOperator {

  public SwiftTryOperatorGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTryOperator(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Other visitors fall through to the superclass accept.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

}

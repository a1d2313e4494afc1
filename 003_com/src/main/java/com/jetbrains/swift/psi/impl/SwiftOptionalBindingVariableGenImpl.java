/*
 * PSI element for an optional binding variable. SwiftOptionalBindingVariableImpl holds its
 * behaviour, and this class only routes a SwiftVisitor to visitOptionalBindingVariable and any
 * other visitor to the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftOptionalBindingVariableGenImpl extends SwiftOptionalBindingVariableImpl implements SwiftOptionalBindingVariable {

  public SwiftOptionalBindingVariableGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOptionalBindingVariable(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}

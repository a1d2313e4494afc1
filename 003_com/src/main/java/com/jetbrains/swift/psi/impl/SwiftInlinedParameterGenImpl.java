/*
 * PSI element for one inlined parameter. Declaration behaviour comes from
 * SwiftInlinedParameterImpl, and this class only routes visitors: a SwiftVisitor goes to
 * visitInlinedParameter, and any other visitor goes to the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftInlinedParameterImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftInlinedParameterGenImpl extends SwiftInlinedParameterImpl implements SwiftInlinedParameter {

  public SwiftInlinedParameterGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitInlinedParameter(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}

/*
 * Closure parameter node whose behavior comes from SwiftClosureParameterImpl; this class only adds
 * visitor dispatch. A SwiftVisitor reaches visitClosureParameter, and any other visitor is handed
 * to the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftClosureParameter;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftClosureParameterImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftClosureParameterGenImpl extends SwiftClosureParameterImpl implements SwiftClosureParameter {

  public SwiftClosureParameterGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitClosureParameter(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}

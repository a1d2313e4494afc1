/*
 * PSI node for a Swift as operator that exposes its required sign child. Swift visitors are
 * dispatched to visitAsOperator, and other visitors use the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAsOperator;
import com.jetbrains.swift.psi.SwiftAsSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftAsOperatorImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftAsOperatorGenImpl extends SwiftAsOperatorImpl implements SwiftAsOperator {

  public SwiftAsOperatorGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAsOperator(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public SwiftAsSign getAsSign() {
    // findNotNullChildByClass treats a missing SwiftAsSign child as an error rather than as a
    // normal null result, which matches the @NotNull contract of this getter.
    SwiftAsSign tmp_ = findNotNullChildByClass(SwiftAsSign.class);

    return tmp_;
  }
}

/*
 * PSI node for a Swift argument name. Its behaviour comes from SwiftArgumentNameImpl in the
 * expression package, and this class routes Swift visitors to visitArgumentName.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftArgumentNameImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftArgumentNameGenImpl extends SwiftArgumentNameImpl implements SwiftArgumentName {

  public SwiftArgumentNameGenImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitArgumentName(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Dispatch depends on the runtime type of the visitor: only SwiftVisitor instances reach the
    // typed callback.
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}

/*
 * PSI element for a trailing closure argument that sends Swift visitors to
 * visitTrailingClosureArgument and exposes an optional argument label plus the closure itself,
 * both taken from the node's direct children.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftArgumentName;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTrailingClosureArgumentGenImpl extends SwiftTrailingClosureArgumentImpl implements SwiftTrailingClosureArgument {

  public SwiftTrailingClosureArgumentGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTrailingClosureArgument(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Nullable
  public SwiftArgumentName getNameIdentifier() {
    // The argument label serves as the name identifier and is null when the closure is unlabelled.
    return findChildByClass(SwiftArgumentName.class);
  }

  @NotNull
  public SwiftClosureExpression getExpression() {
    // Marked @NotNull, so a closure expression child is expected on every such node.
    return findNotNullChildByClass(SwiftClosureExpression.class);
  }

}

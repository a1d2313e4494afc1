/*
 * PSI element for a Swift for-in loop that exposes its parts as direct children found by class:
 * the loop pattern, a try operator, a where clause and the body code block. Swift visitors go to
 * visitForInStatement; other visitors use the inherited behavior.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftPattern;
import com.jetbrains.swift.psi.SwiftTryOperator;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftForInStatementGenImpl extends SwiftForInStatementImpl implements SwiftForInStatement {
  public SwiftForInStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitForInStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // Each getter here returns the first matching direct child, or null when the node lacks that
    // part.
    return findChildByClass(SwiftCodeBlock.class);
  }

  @Override
  @Nullable
  public SwiftPattern getPattern() {
    return findChildByClass(SwiftPattern.class);
  }

  @Override
  @Nullable
  public SwiftTryOperator getTryOperator() {
    return findChildByClass(SwiftTryOperator.class);
  }

  @Override
  @Nullable
  public SwiftWhereClause getWhereClause() {
    return findChildByClass(SwiftWhereClause.class);
  }
}

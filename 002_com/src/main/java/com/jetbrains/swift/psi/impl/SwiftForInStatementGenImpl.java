/*
 * PSI node for a Swift for-in loop. Each optional part (case condition, body, pattern initializer,
 * where clause) is found as the first direct child of its class, and is null when that child is
 * absent. The iterated expression comes from the shared helper instead of a child lookup.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCaseCondition;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftPatternInitializer;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.SwiftWhereClause;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftForInStatementGenImpl extends SwiftLoopStatementGenImpl implements SwiftForInStatement {
  public SwiftForInStatementGenImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitForInStatement(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Double dispatch: Swift-aware visitors get the specific visitForInStatement callback, and any
    // other visitor falls back to the generic element handling of the superclass.
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public SwiftCaseCondition getCaseCondition() {
    // findChildByClass scans only direct children and returns the first match, so nested clauses
    // in the body are never picked up here.
    return findChildByClass(SwiftCaseCondition.class);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    return findChildByClass(SwiftCodeBlock.class);
  }

  @Override
  @Nullable
  public SwiftPatternInitializer getPatternInitializer() {
    return findChildByClass(SwiftPatternInitializer.class);
  }

  @Override
  @Nullable
  public SwiftWhereClause getWhereClause() {
    return findChildByClass(SwiftWhereClause.class);
  }

  @Override
  public SwiftExpression getIteratedExpression() {
    // Computed by SwiftPsiImplUtil rather than looked up as a typed child, and not annotated for
    // nullability.
    return SwiftPsiImplUtil.getIteratedExpression(this);
  }
}

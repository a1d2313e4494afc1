/*
 * Accessors for a for-in loop: the bound pattern or case condition, the iterated expression, an
 * optional where clause and the loop body.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftForInStatement extends SwiftLoopStatement, SwiftDeclarationOwner {

  @Nullable
  SwiftCaseCondition getCaseCondition();

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftPatternInitializer getPatternInitializer();

  @Nullable
  SwiftWhereClause getWhereClause();

  SwiftExpression getIteratedExpression();
}

/*
 * Base contract for Swift expressions, each of which is also a statement and a typed element. It
 * covers replacement in the tree, mutability and metatype checks, and mapping to a logical
 * expression.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftExpression extends SwiftStatement, SwiftTypedElement {

  @NotNull
  SwiftExpression replaceWithExpression(@NotNull SwiftExpression newExp);

  boolean isMutable();

  boolean isMetaTypeReference();

  boolean isStatement();

  /**
   * Nullable, so callers must handle expressions that have no logical form as a child.
   */
  @Nullable
  SwiftLogicalExpression resolveAsChildLogicalExpression();
}

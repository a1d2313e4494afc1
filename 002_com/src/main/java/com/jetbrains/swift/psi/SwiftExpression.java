/*
 * Base for expressions, which are also statements and typed elements; getType is re-declared
 * non-null, and getTypeByShape gives a separate non-null type.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public interface SwiftExpression extends SwiftStatement, SwiftTypedElement {
  @NotNull
  SwiftExpression replaceWithExpression(SwiftExpression expression);
  @NotNull
  SwiftType getTypeByShape();
  boolean isMutable();
  boolean isMetaTypeReference();
  @Override
  @NotNull
  SwiftType getType();
}

/*
 * Shorthand optional binding of self, used as a reference expression, with an optional type
 * annotation.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftOptionalBindingShorthandInstanceSelfExpression extends SwiftReferenceExpression {
  @Nullable SwiftTypeAnnotation getTypeAnnotation();
}

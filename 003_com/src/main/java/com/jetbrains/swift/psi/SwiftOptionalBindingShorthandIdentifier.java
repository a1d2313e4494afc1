/*
 * Shorthand optional binding identifier, used as a reference, with an optional type annotation.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftOptionalBindingShorthandIdentifier extends SwiftReferenceExpression {
  @Nullable SwiftTypeAnnotation getTypeAnnotation();
}

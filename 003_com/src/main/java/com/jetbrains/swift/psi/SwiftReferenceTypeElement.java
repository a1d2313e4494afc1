/*
 * Type element written as a reference, with isSelf and isAny checks and a setQualifier that takes
 * a nullable qualifier and may return null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftReferenceTypeElement extends SwiftTypeElement, SwiftTypeReferenceHolder<SwiftReferenceTypeElement> {
  boolean isSelf();

  boolean isAny();

  @Nullable
  SwiftReferenceTypeElement setQualifier(@Nullable SwiftReferenceTypeElement qualifier);
}

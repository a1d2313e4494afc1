/*
 * An enum case that is also a variable, with a nullable raw value assignment.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftRawEnumCase extends SwiftEnumCase, OCSwiftPsiElement, SwiftVariable {
  @Nullable SwiftInitializer getRawValueAssignment();
}

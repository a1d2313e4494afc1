/*
 * An implicit optional-chaining expression whose inferType always returns a type.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public interface SwiftImplicitOptionalChainingExpression extends SwiftExpression {

  @NotNull SwiftType inferType();
}

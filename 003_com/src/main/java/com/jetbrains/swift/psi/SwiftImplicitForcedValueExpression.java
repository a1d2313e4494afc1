/*
 * An implicit forced-value expression whose inferType always returns a type.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public interface SwiftImplicitForcedValueExpression extends SwiftExpression {

  @NotNull SwiftType inferType();
}

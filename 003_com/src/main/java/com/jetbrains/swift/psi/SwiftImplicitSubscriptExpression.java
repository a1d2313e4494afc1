/*
 * An implicit subscript expression with a required bracket argument list and a non-null inferred
 * type.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public interface SwiftImplicitSubscriptExpression extends SwiftExpression {

  @NotNull SwiftBracketArgumentList getBracketArgumentList();

  @NotNull SwiftType inferType();
}

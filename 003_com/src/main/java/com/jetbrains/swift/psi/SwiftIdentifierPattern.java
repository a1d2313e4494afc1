/*
 * A pattern that is itself a variable; its variable list and escape kind are both declared
 * non-null.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftIdentifierPattern extends SwiftPattern, SwiftVariable {

  @Override
  @NotNull
  List<SwiftIdentifierPattern> getVariables();

  @Override
  @NotNull
  EscapeKind getEscapeKind();
}

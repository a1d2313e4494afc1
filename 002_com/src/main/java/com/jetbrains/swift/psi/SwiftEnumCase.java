/*
 * Named member declaration for a SwiftEnumCaseSymbol, with a nullable raw value assignment and
 * tuple type element.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;

import org.jetbrains.annotations.Nullable;

public interface SwiftEnumCase extends SwiftNamedMemberDeclaration<SwiftEnumCaseSymbol> {
  @Nullable SwiftRawValueAssignment getRawValueAssignment();
  @Nullable SwiftTupleTypeElement getTupleTypeElement();
}

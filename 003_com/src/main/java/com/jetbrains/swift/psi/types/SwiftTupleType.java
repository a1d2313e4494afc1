/*
 * Tuple of sequenced items that records which kind of construct produced it.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import org.jetbrains.annotations.NotNull;

public interface SwiftTupleType extends SwiftSequencedType<SwiftSequencedType.Item>, SwiftType {
  @NotNull Producer getProducer();

  default boolean isNamed() {
    // True once any item is named; an empty tuple is never named.
    for (int i = 0; i < itemCount(); i++) {
      if (get(i).isNamed()) return true;
    }

    return false;
  }

  enum Producer {
    TupleExpression,
    FunctionType,
    Other;
  }
}

package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A declaration owner and a condition, with its pattern initializer.
 */
public interface SwiftOptionalBindingVariable extends SwiftDeclarationOwner, SwiftCondition
{
  @Nullable SwiftPatternInitializer getPatternInitializer();
}

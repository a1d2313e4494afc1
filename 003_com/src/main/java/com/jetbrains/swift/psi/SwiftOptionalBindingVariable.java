package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * A marker type that adds nothing to SwiftDeclarationOwner.
 */
public interface SwiftOptionalBindingVariable extends SwiftDeclarationOwner, SwiftCondition
{

  @Nullable
  SwiftPatternInitializer getPatternInitializer();
}

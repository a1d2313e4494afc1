package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The base type for patterns; the variables are the identifier patterns bound inside it.
 */
public interface SwiftPattern extends SwiftVariablesOwner {
  @Override
  @NotNull
  List<SwiftIdentifierPattern> getVariables();
}

package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An element that binds variables, in source order (patterns, pattern initializers, variable
 * declarations).
 */
public interface SwiftVariablesOwner extends SwiftPsiElement {
  @NotNull
  List<SwiftIdentifierPattern> getVariables();
}

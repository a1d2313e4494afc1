package com.jetbrains.swift.symbols;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a Swift protocol, including its members and associated types
 */
public interface SwiftProtocolSymbol extends SwiftTypeSymbol {
  @NotNull
  List<SwiftAssociatedTypeSymbol> getAssociatedTypes();

  /** A protocol bound to classes (`protocol P: AnyObject`). */
  default boolean isClassProtocol() { return false; }
}

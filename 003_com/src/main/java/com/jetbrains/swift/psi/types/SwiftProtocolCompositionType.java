/*
 * Groups several class types as protocols and can simplify itself to one type within a context.
 */
package com.jetbrains.swift.psi.types;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftProtocolCompositionType extends SwiftType {
  @NotNull
  List<SwiftClassType> getProtocols();

  @NotNull
  SwiftType simplify(@NotNull SwiftContext context);
}

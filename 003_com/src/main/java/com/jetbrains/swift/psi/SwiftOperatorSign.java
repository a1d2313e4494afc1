/*
 * An operator sign reference whose inferImageType always returns a SwiftType, never null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public interface SwiftOperatorSign extends SwiftOperatorSignReference {
  @NotNull SwiftType inferImageType();
}

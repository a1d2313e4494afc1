/*
 * Element exposing its operator signs and string interpolations as non-null lists.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftBalancedToken extends SwiftPsiElement {
  @NotNull List<SwiftOperatorSign> getOperatorSignList();
  @NotNull List<SwiftStringInterpolation> getStringInterpolationList();
}

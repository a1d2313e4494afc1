package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Both lists are non-null and come back empty when nothing matches.
 */
public interface SwiftAttributeArgumentValue extends SwiftPsiElement {
  @NotNull List<SwiftOperatorSign> getOperatorSignList();
  @NotNull List<SwiftStringInterpolation> getStringInterpolationList();
}

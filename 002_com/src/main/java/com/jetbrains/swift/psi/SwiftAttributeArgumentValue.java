package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The list is non-null and comes back empty when nothing matches.
 */
public interface SwiftAttributeArgumentValue extends SwiftPsiElement {
  @NotNull List<SwiftOperatorSign> getOperatorSignList();
}

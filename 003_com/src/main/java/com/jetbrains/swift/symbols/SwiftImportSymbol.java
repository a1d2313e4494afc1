package com.jetbrains.swift.symbols;

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.psi.SwiftDeclarationKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An import declaration: the module (or the single declaration, for {@code import struct M.S}) it brings in.
 */
public interface SwiftImportSymbol extends SwiftSymbol {
  @NotNull
  QualifiedName getImportedModuleName();

  /**
   * The kind of a single imported declaration ({@code import func M.f}); null for a whole module.
   */
  @Nullable
  default SwiftDeclarationKind getImportKind() {
    return null;
  }

  /** {@code @testable import}. */
  default boolean isTestable() {
    return hasAttribute("testable");
  }

  /** {@code @_exported import}. */
  default boolean isExported() {
    return hasAttribute("_exported");
  }

  @Nullable
  default String getImportedDeclarationName() {
    return getImportKind() == null ? null : getImportedModuleName().getName();
  }
}

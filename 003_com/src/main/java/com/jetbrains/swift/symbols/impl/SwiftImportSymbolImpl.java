/*
 * Represents one import declaration as a stored symbol. The constructor takes the imported path
 * and an optional kind, and the getters return them unchanged. The symbol has no member context
 * and no Swift type. Its declaration kind is fixed to importStatement, so callers tell imports
 * apart from other symbols by that kind.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftImportSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An import declaration of a file: the imported path and, for {@code import struct M.S}, the imported kind.
 */
public class SwiftImportSymbolImpl extends SwiftSymbolBaseWithFile implements SwiftImportSymbol {
  /**
   * These fields are not final because the no-argument constructor leaves them unset, and they are
   * filled in later.
   */
  private QualifiedName myImportedName;
  @Nullable private SwiftDeclarationKind myImportKind;

  public SwiftImportSymbolImpl(@NotNull SymbolProps props, @NotNull QualifiedName importedName, @Nullable SwiftDeclarationKind importKind) {
    super(props);
    myImportedName = importedName;
    myImportKind = importKind;
  }

  @Deprecated
  public SwiftImportSymbolImpl() {
  }

  @NotNull
  @Override
  public QualifiedName getImportedModuleName() {
    return myImportedName;
  }

  @Nullable
  @Override
  public SwiftDeclarationKind getImportKind() {
    return myImportKind;
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.importStatement;
  }

  @Nullable
  @Override
  public SwiftType getSwiftType() {
    return null;
  }

  @Override
  public String toString() {
    // The text after the prefix is whatever QualifiedName.toString produces for the imported path.
    return "(Swift)import " + myImportedName;
  }
}

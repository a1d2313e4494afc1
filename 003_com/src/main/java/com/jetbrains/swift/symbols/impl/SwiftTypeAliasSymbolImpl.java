/*
 * Stores a type alias: its scope is given at construction, and its aliased type and generic
 * parameters are set afterwards. The aliased type serves as the alias's target type and as its
 * Swift type. The generics feed getGenericParametersInfo. So getAlias, getTargetType and
 * getSwiftType are three views of one field, and getGenerics and getGenericParametersInfo are two
 * views of another. The alias has no members of its own.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.util.containers.MostlySingularMultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type alias built from source: the aliased type (set by the builder once built) and its generic clause.
 */
public class SwiftTypeAliasSymbolImpl extends SwiftSymbolImpl implements SwiftTypeAliasSymbol {
  @Nullable private SwiftScope myScope;
  /**
   * Until setAlias runs, getAlias, getTargetType and getSwiftType all return UNKNOWN.
   */
  @NotNull private SwiftType myAlias = SwiftType.UNKNOWN;
  /**
   * Until setGenerics runs, the alias reports the EMPTY generic clause.
   */
  @NotNull private SwiftGenericParametersInfo myGenerics = SwiftGenericParametersInfo.EMPTY;

  public SwiftTypeAliasSymbolImpl(@NotNull SymbolProps props, @Nullable SwiftScope scope) {
    super(props);
    myScope = scope;
  }

  @Deprecated
  public SwiftTypeAliasSymbolImpl() {
  }

  @NotNull
  public SwiftType getAlias() {
    return myAlias;
  }

  public void setAlias(@NotNull SwiftType alias) {
    myAlias = alias;
  }

  @NotNull
  @Override
  public SwiftType getTargetType() {
    return myAlias;
  }

  @NotNull
  public SwiftGenericParametersInfo getGenerics() {
    return myGenerics;
  }

  public void setGenerics(@NotNull SwiftGenericParametersInfo generics) {
    myGenerics = generics;
  }

  @NotNull
  @Override
  public SwiftGenericParametersInfo getGenericParametersInfo() {
    return myGenerics;
  }

  @NotNull
  @Override
  public MostlySingularMultiMap<String, SwiftMemberSymbol> getRawMembers() {
    // Each call returns a fresh, empty map, so lookups through the alias find no members here.
    return new MostlySingularMultiMap<>();
  }

  @Nullable
  @Override
  public SwiftScope getSwiftScope() {
    return myScope;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.typeAlias;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return myAlias;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    // A top-level alias (one with no context) is NOT_APPLICABLE. An alias inside any context, not
    // only a type, is STATIC.
    return getContext() == null ? SwiftStaticness.NOT_APPLICABLE : SwiftStaticness.STATIC;
  }
}

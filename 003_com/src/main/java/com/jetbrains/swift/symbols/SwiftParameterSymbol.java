package com.jetbrains.swift.symbols;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a callable, closure or enum case.
 */
public interface SwiftParameterSymbol extends SwiftVariableSymbol, SwiftImplicitlyAccessible, SwiftFunctionDomainType.ParameterItem {
  /** The argument label callers write; null for {@code _}. */
  @Nullable
  @Override
  default String getExternalName() {
    return getNameInfo().getExternalName();
  }

  /** The name the body uses. */
  @Nullable
  @Override
  default String getInternalName() {
    return getNameInfo().getInternalName();
  }

  @NotNull
  @Override
  default SwiftType getSwiftType() {
    return SwiftVariableSymbol.super.getSwiftType();
  }

  @Nullable
  @Override
  default SwiftExpression getInitializer() {
    return SwiftVariableSymbol.super.getInitializer();
  }

  @NotNull
  @Override
  default SwiftResolveResult<? extends SwiftSymbol> getResolveResult() {
    return SwiftSymbolResult.create(this);
  }

  /**
   * Has a default value, so callers may leave the argument out.
   */
  boolean isOptional();

  @NotNull
  SwiftParameterNameInfo getNameInfo();

  default boolean isVariadic() {
    SwiftVariableTypeInfo info = getTypeInfo();
    return info != null && info.isVariadic();
  }

  default boolean isInout() {
    SwiftVariableTypeInfo info = getTypeInfo();
    return info != null && info.isInout();
  }

  /** An {@code isolated} parameter of an actor type. */
  default boolean isIsolatedParameter() {
    return false;
  }

  @Override
  default boolean isReadOnly() {
    return !isInout();
  }
}

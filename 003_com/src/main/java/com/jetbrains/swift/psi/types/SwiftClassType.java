/*
 * Describes a named type that resolves to a type symbol. It carries its generic arguments, its
 * reference name and an optional enclosing member symbol, with a non-null resolve result alongside
 * a nullable direct symbol lookup.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.openapi.util.NlsSafe;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftClassType extends SwiftType {
  /**
   * Shared zero-length array for empty results, so no new array is allocated.
   */
  SwiftClassType[] EMPTY_ARRAY = new SwiftClassType[0];

  @NotNull
  SwiftResolveResult<? extends SwiftTypeSymbol> advancedResolve();

  @Nullable
  SwiftTypeSymbol resolveToSymbol();

  @NotNull
  List<SwiftType> getGenericArguments();

  @Nullable
  SwiftMemberSymbol getContext();

  @NlsSafe
  @NotNull
  String getReferenceName();
}

/*
 * Keeps two supertype lists for a generic parameter, each copied into its own array at
 * construction. The list constructor copies with toArray and the array constructor with clone.
 * Both getSuperTypes overloads return the full list and ignore the project; getRawSuperTypes
 * returns the separate raw list. SwiftClassSymbolUtil.getSuperClass reads the full list.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A generic parameter built from a generic clause: its supertypes are the clause's constraint and the where
 * clause's conformance requirements on it; the raw ones only what the clause itself writes.
 */
public class SwiftGenericParameterSymbolImpl extends SwiftSymbolImpl implements SwiftGenericParameterSymbol {
  private SwiftClassType @NotNull [] mySuperTypes = SwiftClassType.EMPTY_ARRAY;
  private SwiftClassType @NotNull [] myRawSuperTypes = SwiftClassType.EMPTY_ARRAY;

  public SwiftGenericParameterSymbolImpl(@NotNull SymbolProps props,
                                         @NotNull List<SwiftClassType> superTypes,
                                         @NotNull List<SwiftClassType> rawSuperTypes) {
    super(props);
    mySuperTypes = superTypes.toArray(SwiftClassType.EMPTY_ARRAY);
    myRawSuperTypes = rawSuperTypes.toArray(SwiftClassType.EMPTY_ARRAY);
  }

  public SwiftGenericParameterSymbolImpl(@NotNull SymbolProps props,
                                         SwiftClassType @NotNull [] superTypes,
                                         SwiftClassType @NotNull [] rawSuperTypes) {
    super(props);
    // Cloned so that the caller's arrays can be changed or reused without affecting this symbol.
    mySuperTypes = superTypes.clone();
    myRawSuperTypes = rawSuperTypes.clone();
  }

  @Deprecated
  public SwiftGenericParameterSymbolImpl() {
  }

  @NotNull
  @Override
  public List<SwiftClassType> getSuperTypes(@NotNull Project project) {
    // No type-alias resolution happens here; the project argument is unused.
    return List.of(mySuperTypes);
  }

  @NotNull
  @Override
  public List<SwiftClassType> getSuperTypes() {
    return List.of(mySuperTypes);
  }

  @NotNull
  @Override
  public List<SwiftClassType> getRawSuperTypes() {
    // May differ from getSuperTypes: only the constructor's rawSuperTypes argument is returned.
    return List.of(myRawSuperTypes);
  }
}

/*
 * Represents a generic parameter symbol that has no declaration in source. Its supertype
 * constraints are fixed at construction and returned unchanged.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftSyntheticGenericParameterSymbol extends SwiftSymbolImpl implements SwiftGenericParameterSymbol {
  private final SwiftClassType @NotNull [] mySuperTypes;

  public SwiftSyntheticGenericParameterSymbol(@NotNull SymbolProps props,
                                              @NotNull List<SwiftClassType> superTypes) {
    super(props);

    // Copies the list, so later changes to the caller's list do not reach the symbol.
    mySuperTypes = superTypes.toArray(SwiftClassType.EMPTY_ARRAY);
  }

  @Override
  public @NotNull List<@NotNull SwiftClassType> getSuperTypes(@NotNull Project project) {
    // The project is not used, and each call wraps the array in a new unmodifiable list.
    return List.of(mySuperTypes);
  }

  @Override
  public @NotNull List<@NotNull SwiftClassType> getRawSuperTypes() {
    return List.of(mySuperTypes);
  }
  
  @Override
  public boolean isSynthetic() {
    return true;
  }
}

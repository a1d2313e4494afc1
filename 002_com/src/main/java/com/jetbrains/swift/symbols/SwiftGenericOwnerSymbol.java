package com.jetbrains.swift.symbols;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implemented by declarations that can declare generic parameters, such as functions.
 */
public interface SwiftGenericOwnerSymbol extends SwiftSymbol {
  @NotNull SwiftGenericParametersInfo getGenericParametersInfo();

  @NotNull List<SwiftGenericParameterSymbol> getGenericParameters();

  /**
   * The generic parameters that apply to uses of this declaration (for a type alias without its own, those of the
   * type it names).
   */
  default @NotNull List<SwiftGenericParameterSymbol> getEffectiveGenericParameters() {
    return getGenericParameters();
  }

  default @NotNull List<SwiftRequirementInfo> getRequirements() {
    return getGenericParametersInfo().getRequirements();
  }

  /**
   * The enclosing declaration whose generic parameters are also in scope here; null at the top level.
   */
  default @Nullable SwiftGenericOwnerSymbol getGenericContext() {
    SwiftMemberSymbol context = getContext();
    while (context != null && !(context instanceof SwiftGenericOwnerSymbol)) {
      context = context.getContext();
    }
    return (SwiftGenericOwnerSymbol)context;
  }
}

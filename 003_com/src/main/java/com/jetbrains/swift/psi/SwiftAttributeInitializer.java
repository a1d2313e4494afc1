/*
 * An attribute that also acts as a call resolving to an initializer symbol. It gives back its
 * custom attribute, an optional parenthesized argument list, and a name that may be null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftInitializerSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftAttributeInitializer extends SwiftAttribute, SwiftCall<SwiftInitializerSymbol>, SwiftCallableReferenceElement<SwiftInitializerSymbol>
{
  @NotNull
  SwiftCustomAttribute getAttribute();

  @Nullable
  @Override
  SwiftParenthesizedArgumentList getArgumentList();

  @Nullable
  @Override
  String getName();
}

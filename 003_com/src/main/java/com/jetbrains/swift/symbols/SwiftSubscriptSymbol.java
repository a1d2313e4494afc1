package com.jetbrains.swift.symbols;

import org.jetbrains.annotations.Nullable;

/**
 * A subscript ({@code subscript(i: Int) -> T { get set }}).
 */
public interface SwiftSubscriptSymbol extends SwiftCallableSymbol, SwiftSettableSymbol, SwiftCanBeStatic {
  @Override
  default boolean isReadOnly() {
    SwiftModifierInfo modifiers = getModifiers();
    return !modifiers.hasModifier(SwiftModifierInfo.Modifier.SET);
  }

  /**
   * The Objective-C selector of the setter where the subscript is visible from Objective-C; null otherwise.
   */
  @Nullable
  default String getObjcShortSetterName() {
    return null;
  }
}

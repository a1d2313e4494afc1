package com.jetbrains.swift.symbols;

/**
 * A stored or computed property of a type (or a global variable seen as a member of its file).
 */
public interface SwiftPropertySymbol
  extends SwiftSettableVariableSymbol, SwiftMemberSymbol, SwiftCanBeStatic, SwiftModifierOwnerSymbol {

  /**
   * A property counts as computed if it has either a get or a set modifier, so one with only set
   * also returns true.
   */
  default boolean isComputed() {
    SwiftModifierInfo modifiers = getModifiers();
    return modifiers.hasModifier(SwiftModifierInfo.Modifier.GET) ||
           modifiers.hasModifier(SwiftModifierInfo.Modifier.SET);
  }
}

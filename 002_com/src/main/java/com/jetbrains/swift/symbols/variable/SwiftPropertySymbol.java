package com.jetbrains.swift.symbols.variable;

import com.jetbrains.swift.symbols.SwiftCanBeStatic;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;

public interface SwiftPropertySymbol
  extends SwiftVariableSymbol, SwiftMemberSymbol, SwiftCanBeStatic, SwiftModifierOwnerSymbol {

  /**
   * A property counts as computed if it has either a get or a set modifier, so one with only set
   * also returns true.
   */
  default boolean isComputed() {
    SwiftModifierInfo modifiers = getModifiers();
    return modifiers.hasModifier(SwiftModifierInfo.Modifier.get) ||
           modifiers.hasModifier(SwiftModifierInfo.Modifier.set);
  }
}

/*
 * Property symbol combining the settable-variable, member, static-capable and modifier-owner
 * traits, and counting a property as computed from its accessor modifiers.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.swift.symbols.SwiftCanBeStatic;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;

public interface SwiftPropertySymbol
  extends SwiftSettableVariableSymbol, SwiftMemberSymbol, SwiftCanBeStatic, SwiftModifierOwnerSymbol {

  default boolean isComputed() {
    SwiftModifierInfo modifiers = getModifiers();
    // Either accessor alone is enough, so a get-only property is also computed.
    return modifiers.hasModifier(SwiftModifierInfo.Modifier.GET) ||
           modifiers.hasModifier(SwiftModifierInfo.Modifier.SET);
  }
}

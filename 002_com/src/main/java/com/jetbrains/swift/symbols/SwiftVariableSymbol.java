/*
 * Default behaviour for variable symbols, drawn from two sources: the type info object supplies
 * the initializer expression and the type, and the modifier set decides let and read-only status.
 * The uninitialized check combines both sources.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftInitializerOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftModifierOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftSettableSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftVariableSymbol
  extends SwiftMemberSymbol, SwiftModifierOwnerSymbol, SwiftInitializerOwnerSymbol, SwiftSettableSymbol {

  @Nullable
  SwiftVariableTypeInfo getTypeInfo();

  @Nullable
  @Override
  default SwiftExpression getInitializer() {
    SwiftVariableTypeInfo typeInfo = getTypeInfo();
    return typeInfo != null ? typeInfo.getExpression(this) : null;
  }

  @Nullable
  @Override
  default String getStaticInitializerText() {
    return null;
  }

  default boolean isWrapped() {
    // Any attribute that is not built in marks the variable as wrapped; with only built-in
    // attributes, or none, the result is false.
    for (SwiftSymbolAttribute attribute : getSwiftAttributes().getAttributes()) {
      if (!attribute.isBuiltIn()) return true;
    }
    return false;
  }

  default boolean isUninitialized() {
    // Only the SwiftPropertySymbol override of isComputed matters here, since the default below
    // returns false; a computed property is never reported as uninitialized.
    if (this instanceof SwiftPropertySymbol && ((SwiftPropertySymbol)this).isComputed()) return false;
    return getInitializer() == null && getStaticInitializerText() == null;
  }

  default boolean isComputed() {
    return false;
  }

  default boolean isLet() {
    return getModifiers().hasModifier(SwiftModifierInfo.Modifier.LET);
  }

  @Override
  default boolean isReadOnly() {
    SwiftModifierInfo modifiers = getModifiers();
    // let always makes the symbol read-only; otherwise only get without set does, so get plus set
    // stays writable.
    if (modifiers.hasModifier(SwiftModifierInfo.Modifier.LET)) return true;
    return modifiers.hasModifier(SwiftModifierInfo.Modifier.GET) && !modifiers.hasModifier(SwiftModifierInfo.Modifier.SET);
  }

  @NotNull
  @Override
  default SwiftType getSwiftType() {
    SwiftVariableTypeInfo info = getTypeInfo();
    // Missing type info yields SwiftType.UNKNOWN rather than null, keeping the NotNull contract.
    SwiftType type = info != null ? info.getType(this) : SwiftType.UNKNOWN;
    return type;
  }

  @Nullable
  @Override
  default SwiftVariableTypeInfo getModifierValueTypeInfo() {
    return getTypeInfo();
  }
}

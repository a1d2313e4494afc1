package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A variable, constant, property or parameter: a name with a type and perhaps an initializer.
 */
public interface SwiftVariableSymbol
  extends SwiftMemberSymbol, SwiftModifierOwnerSymbol, SwiftInitializerOwnerSymbol, SwiftSettableSymbol {

  /**
   * Where the type comes from (annotation, initializer, tuple item, ...).
   */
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

  /**
   * Declared with a custom attribute (a property wrapper such as {@code @State}): reached also as {@code _name}
   * (the storage) and {@code $name} (the projected value).
   */
  default boolean isWrapped() {
    for (SwiftSymbolAttribute attribute : getSwiftAttributes().getAttributes()) {
      if (!attribute.isBuiltIn()) return true;
    }
    return false;
  }

  /**
   * Declared without a value: no initializer expression, no initializer text, and not a computed property.
   */
  default boolean isUninitialized() {
    if (this instanceof SwiftPropertySymbol && ((SwiftPropertySymbol)this).isComputed()) return false;
    return getInitializer() == null && getStaticInitializerText() == null;
  }

  /**
   * Whether the variable is computed (has get/set accessors); only a property can be (SwiftPropertySymbol).
   */
  default boolean isComputed() {
    return false;
  }

  default boolean isLet() {
    return getModifiers().hasModifier(SwiftModifierInfo.Modifier.LET);
  }

  @Override
  default boolean isReadOnly() {
    SwiftModifierInfo modifiers = getModifiers();
    if (modifiers.hasModifier(SwiftModifierInfo.Modifier.LET)) return true;
    return modifiers.hasModifier(SwiftModifierInfo.Modifier.GET) && !modifiers.hasModifier(SwiftModifierInfo.Modifier.SET);
  }

  @NotNull
  @Override
  default SwiftType getSwiftType() {
    SwiftVariableTypeInfo info = getTypeInfo();
    return info != null ? info.getType(this) : SwiftType.UNKNOWN;
  }

  @Nullable
  @Override
  default SwiftVariableTypeInfo getModifierValueTypeInfo() {
    return getTypeInfo();
  }
}

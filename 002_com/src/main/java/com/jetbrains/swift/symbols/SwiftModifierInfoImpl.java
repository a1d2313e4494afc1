/*
 * Modifier set that answers membership questions, treating a null set and an empty one alike.
 */
package com.jetbrains.swift.symbols;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModifierInfoImpl implements SwiftModifierInfo {
  private @Nullable EnumSet<Modifier> myModifiers;


  public SwiftModifierInfoImpl(){}

  public SwiftModifierInfoImpl(@Nullable EnumSet<Modifier> modifiers) {
    // An empty set is stored as null so that hasModifier needs only one null check, while a
    // non-empty set is kept by reference, not copied.
    myModifiers = modifiers != null && !modifiers.isEmpty() ? modifiers : null;
  }

  @Override
  public boolean hasModifier(@NotNull Modifier modifier) {
    return myModifiers != null && myModifiers.contains(modifier);
  }
}

/*
 * Describes a symbol attribute as a name and an optional raw value, and renders it as "@name" or
 * "@name(value)", so objc with value foo gives "@objc(foo)".
 */
package com.jetbrains.swift.symbols.attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSymbolAttribute {
  SwiftSymbolAttribute[] EMPTY_ARRAY = new SwiftSymbolAttribute[0];

  @NotNull
  String getName();

  @Nullable
  String getRawValue();

  @NotNull
  default String getPresentableText() {
    String text = "@" + getName();
    if (getRawValue() != null) {
      text += "(" + getRawValue() + ")";
    }
    return text;
  }
}

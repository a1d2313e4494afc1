package com.jetbrains.swift.symbols.attribute;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSymbolAttributeObjc extends SwiftSymbolAttribute {
  /**
   * EMPTY has no name parts, BASIC has one, and CALLABLE_WITH_PARAMS has one per ':'-separated
   * piece.
   */
  enum ValueKind {
    EMPTY, BASIC, CALLABLE_WITH_PARAMS
  }

  @NotNull
  ValueKind getValueKind();

  /**
   * First part of the name
   */
  @Nullable
  String getObjcName();

  /**
   * {@link List} of name parts which are '{@code :}'-separated
   */
  @NotNull
  List<String> getObjcSignature();
}

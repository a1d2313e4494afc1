/*
 * Dictionary literal entry that gives its expressions, a required key, an optional value and the
 * pair type.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftDictionaryItem extends SwiftPsiElement {
  @NotNull
  List<SwiftExpression> getExpressionList();

  @NotNull
  SwiftExpression getKey();

  /**
   * May return null, unlike getKey, so code that reads the value side needs a null check.
   */
  @Nullable
  SwiftExpression getValue();

  @NotNull
  SwiftType getPairType();
}

/*
 * Wraps another variable type info and adjusts its results when the value would otherwise be a
 * one-element tuple. getType and getExpression both ask the delegate first, then reduce the type
 * to its single item or strip surrounding parentheses from the expression.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A decorator that unwraps a single-element tuple type to the type of its only item
 * and strips extra parentheses from the initializer expression.
 */
public class SingleItemTupleInitializerInfo extends DelegatingTypeInfo {
  @Deprecated
  public SingleItemTupleInitializerInfo() {
  }

  public SingleItemTupleInitializerInfo(@NotNull SwiftVariableTypeInfo original) {
    super(original);
  }

  @NotNull
  @Override
  public SwiftType getType(@NotNull SwiftSymbol symbol) {
    SwiftType type = super.getType(symbol);
    if (type instanceof SwiftTupleType) {
      SwiftTupleType tupleType = (SwiftTupleType)type;
      // Only a count of exactly one unwraps; for example, (Int) becomes Int, while (Int, String)
      // and the empty tuple are returned unchanged.
      if (tupleType.itemCount() == 1) {
        return tupleType.get(0).getSwiftType();
      }
    }
    return type;
  }

  @Nullable
  @Override
  public SwiftExpression getExpression(@NotNull SwiftSymbol symbol) {
    // The parentheses are stripped by a helper in TupleInitializerInfo, applied to whatever
    // expression the delegate returns.
    return TupleInitializerInfo.unwrapExtraParentheses(super.getExpression(symbol));
  }
}

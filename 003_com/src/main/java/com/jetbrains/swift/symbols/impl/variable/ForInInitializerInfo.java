/*
 * Types a for-in loop variable as the element type of the iterated sequence. getType reads the
 * loop's iterated expression, computes its type under a recursion guard, extracts the sequence
 * component type, passing whether the loop is async, and turns an implicitly unwrapped optional
 * result into a plain optional. The remaining members report no declared type, initializer or
 * expression.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.intellij.openapi.util.RecursionManager;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ForInInitializerInfo implements SwiftVariableTypeInfo {
  @NotNull
  private final SwiftForInStatement myPsi;

  public ForInInitializerInfo(@NotNull SwiftForInStatement psi) {
    myPsi = psi;
  }

  @NotNull
  @Override
  public SwiftType getType(@NotNull SwiftSymbol symbol) {
    SwiftExpression expression = myPsi.getIteratedExpression();
    if (expression == null) return SwiftType.UNKNOWN;
    // Null here means the type computation was re-entered for this same info, so the variable
    // becomes UNKNOWN instead of looping.
    SwiftType type = RecursionManager.doPreventingRecursion(this, false, expression::getType);
    if (type == null) return SwiftType.UNKNOWN;

    // The IUO conversion is applied after extraction, so it acts on the element type rather than
    // on the sequence type.
    type = SwiftVariableTypeInfo.convertPossibleIUOToOptional(
      SwiftTypeUtil.extractSequenceComponentType(type, myPsi.isAsync(), myPsi));
    return type;
  }

  @Nullable
  @Override
  public SwiftType getDeclaredType(@NotNull SwiftSymbol symbol) {
    return null;
  }

  @Override
  public boolean hasInitializer() {
    return false;
  }

  @Override
  public boolean hasDeclaredType() {
    return false;
  }

  @Nullable
  @Override
  public SwiftExpression getExpression(@NotNull SwiftSymbol symbol) {
    return null;
  }
}

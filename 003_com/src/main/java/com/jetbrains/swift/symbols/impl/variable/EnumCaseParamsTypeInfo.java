/*
 * Gives a variable bound by an enum case pattern the tuple of that case's parameter types. getType
 * resolves the pattern's reference under a recursion guard, requires the result to be an enum case
 * symbol, reads the case's function type and builds a tuple from the items of its domain. The
 * other members report no declared type, no initializer and no expression.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.intellij.openapi.util.RecursionManager;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnumCaseParamsTypeInfo implements SwiftVariableTypeInfo {
  @NotNull
  private final SwiftEnumCasePattern myEnumCasePattern;

  public EnumCaseParamsTypeInfo(@NotNull SwiftEnumCasePattern enumCasePattern) {
    myEnumCasePattern = enumCasePattern;
  }

  @NotNull
  @Override
  public SwiftType getType(@NotNull SwiftSymbol symbol) {
    // A pattern without a reference element cannot be resolved, so the type falls through to
    // UNKNOWN.
    SwiftReferenceElement<SwiftSymbol> ref = myEnumCasePattern.getReferenceElement();
    if (ref != null) {
      SwiftSymbolResult<? extends SwiftSymbol> result =
        RecursionManager.doPreventingRecursion(this, false, () -> ref.advancedResolve().asSymbolResult());
      if (result != null && result.getSymbol() instanceof SwiftEnumCaseSymbol) {
        // The enum case is read as a function from its associated values, so a case declared as
        // foo(Int, String) gives a domain of Int and String and the variable gets the tuple (Int,
        // String).
        SwiftFunctionType type = SwiftTypeUtil.getFunctionType(result);
        if (type != null) {
          SwiftFunctionDomainType domain = type.getDomain();
          return SwiftTypeFactory.getInstance().createTupleTypeOfItems(domain.getItems());
        }
      }
    }
    return SwiftType.UNKNOWN;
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

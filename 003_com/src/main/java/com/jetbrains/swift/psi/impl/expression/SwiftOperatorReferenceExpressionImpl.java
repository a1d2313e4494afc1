/*
 * Types a reference to an operator by resolving its operator sign and using that symbol's type
 * with the resolve substitutions applied.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftOperatorReferenceExpressionImpl extends SwiftExpressionGenImpl implements SwiftOperatorReferenceExpression {

  public SwiftOperatorReferenceExpressionImpl(ASTNode n) {
    super(n);
  }

  @NotNull
  @Override
  protected SwiftType inferType() {
    final SwiftOperatorSign operatorSign = getOperatorSign();
    // The result of the sign's advanced resolve is turned into a single symbol result, which can
    // be null.
    final SwiftSymbolResult<? extends SwiftSymbol> result = operatorSign.advancedResolve().asSymbolResult();
    if (result != null) {
      final SwiftType type = result.getSymbol().getSwiftType();
      if (type != null) {
        return result.getSubstitutor().substitute(type);
      }
    }
    // Reached when resolution fails or the resolved symbol has no type.
    return SwiftType.UNKNOWN;
  }
}

// Stand-in for the C-family engine: the C++ operators a struct overloads as members; here the `->` lookup.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.psi.OCQualifiedExpression;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.cidr.lang.types.OCStructType;

public final class OCNonStaticOperatorType {
  private OCNonStaticOperatorType() {
  }

  /** The struct's member `operator->` the expression's `->` calls, or null. */
  public static OCSymbol resolveDerefOperator(OCQualifiedExpression expression, OCStructType type) {
    if (type.getSymbol() == null) return null;
    for (OCSymbol member : type.getSymbol().getMembers()) {
      if (member instanceof OCFunctionSymbol && "operator->".equals(member.getName())) return member;
    }
    return null;
  }
}

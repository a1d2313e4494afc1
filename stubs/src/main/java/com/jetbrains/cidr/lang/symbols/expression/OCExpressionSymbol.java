// Stand-in for the C-family engine: a symbol that stands for an expression (e.g. the value of a macro).
package com.jetbrains.cidr.lang.symbols.expression;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCExpressionSymbol extends OCSymbol {
  /** The expression's text as shown to the user. */
  default String getPresentableText() {
    return getName();
  }
}

// Stand-in for the C-family engine: a template argument that is an expression, held by the symbol of its definition.
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public class OCExpressionArgument implements OCTypeArgument {
  private final OCSymbol mySymbol;

  public OCExpressionArgument(OCSymbol symbol) {
    mySymbol = symbol;
  }

  public OCSymbol getSymbol() {
    return mySymbol;
  }
}

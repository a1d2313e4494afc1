// Stand-in for the C-family engine: an expression of C-family code.
package com.jetbrains.cidr.lang.psi;


public interface OCExpression extends OCElement {
  /** The type of the expression; unknown here (no C-family resolve). */
  default com.jetbrains.cidr.lang.types.OCType getResolvedType(com.jetbrains.cidr.lang.symbols.OCResolveContext context) {
    return null;
  }

  default com.jetbrains.cidr.lang.types.OCType getResolvedType() {
    return getResolvedType(null);
  }

  /** The expression's source text with its macro calls as written. */
  default String getTextWithMacros() {
    return getText();
  }
}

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

  /** How the expression's Objective-C object type is used (its instance members); null when its type is no object type. */
  default com.jetbrains.cidr.lang.types.OCObjectTypeContext getTypeContext() {
    com.jetbrains.cidr.lang.types.OCType type = getResolvedType(com.jetbrains.cidr.lang.symbols.OCResolveContext.forPsi(this));
    return type instanceof com.jetbrains.cidr.lang.types.OCObjectType
           ? new com.jetbrains.cidr.lang.types.OCObjectTypeContext(false, false, (com.jetbrains.cidr.lang.types.OCObjectType)type, this)
           : null;
  }
}

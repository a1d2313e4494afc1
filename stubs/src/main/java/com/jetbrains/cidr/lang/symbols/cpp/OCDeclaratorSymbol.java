// Stand-in for the C-family engine: a declared name of C code (variable, parameter, field, typedef, enum constant).
package com.jetbrains.cidr.lang.symbols.cpp;

public interface OCDeclaratorSymbol extends OCSymbolWithQualifiedName<OCDeclaratorSymbol> {
  default boolean isExtern() {
    return false;
  }

  default boolean isConst() {
    return false;
  }

  /** The initializer of a variable, or null. */
  default com.jetbrains.cidr.lang.symbols.expression.OCExpressionSymbol getInitializerExpression() {
    return null;
  }

  default boolean isStatic() {
    return false;
  }

  /** The substitution of template parameters the symbol is seen through. */
  default com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution getSubstitution() {
    return com.jetbrains.cidr.lang.types.visitors.OCTypeSubstitution.ID;
  }

  /** A parameter declared without a name. */
  default boolean isUnnamed() {
    String name = getName();
    return name == null || name.isEmpty();
  }
}

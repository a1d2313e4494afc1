// Stand-in for the C-family engine: a template or generic type parameter.
package com.jetbrains.cidr.lang.types;

public class OCTypeParameterType extends OCType {
  private final String myName;

  /** The symbol of the parameter (a generic parameter of an Objective-C class), or null. */
  public com.jetbrains.cidr.lang.symbols.OCSymbol getSymbol() {
    return null;
  }

  public OCTypeParameterType(String name) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitTypeParameterType(this);
  }
}

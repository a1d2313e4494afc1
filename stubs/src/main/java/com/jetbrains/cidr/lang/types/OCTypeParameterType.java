// Stand-in for the C-family engine: a template or generic type parameter.
package com.jetbrains.cidr.lang.types;

public class OCTypeParameterType extends OCType {
  private final String myName;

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

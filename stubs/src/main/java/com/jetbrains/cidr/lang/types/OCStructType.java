// Stand-in for the C-family engine: a struct, union or C++ class type.
package com.jetbrains.cidr.lang.types;

public class OCStructType extends OCType {
  private final String myName;

  public OCStructType(String name) {
    myName = name;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitStructType(this);
  }
}

// Stand-in for the C-family engine: a type that could not be told.
package com.jetbrains.cidr.lang.types;

public class OCUnknownType extends OCType {

  public static final OCUnknownType INSTANCE = new OCUnknownType();

  public OCUnknownType() {
  }

  @Override
  public String getName() {
    return "?";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitUnknownType(this);
  }
}

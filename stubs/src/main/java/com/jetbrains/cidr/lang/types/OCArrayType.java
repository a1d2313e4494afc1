// Stand-in for the C-family engine: an array type.
package com.jetbrains.cidr.lang.types;

public class OCArrayType extends OCType {
  private final OCType myArrayElementType;

  public OCArrayType(OCType arrayElementType) {
    myArrayElementType = arrayElementType;
  }

  public OCType getArrayElementType() {
    return myArrayElementType;
  }

  @Override
  public String getName() {
    return myArrayElementType.getName() + "[]";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitArrayType(this);
  }
}

// Stand-in for the C-family engine: a C++ variadic (pack) type.
package com.jetbrains.cidr.lang.types;

public class OCVariadicType extends OCType {
  private final OCType myElementType;

  public OCVariadicType(OCType elementType) {
    myElementType = elementType;
  }

  public OCType getElementType() {
    return myElementType;
  }

  @Override
  public String getName() {
    return myElementType.getName() + "...";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitVariadicType(this);
  }
}

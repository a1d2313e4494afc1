// Stand-in for the C-family engine: the void type.
package com.jetbrains.cidr.lang.types;

public class OCVoidType extends OCType {

  private static final OCVoidType INSTANCE = new OCVoidType();

  public OCVoidType() {
  }

  public static OCVoidType instance() {
    return INSTANCE;
  }

  @Override
  public String getName() {
    return "void";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitVoidType(this);
  }

  @Override
  public boolean isVoid() {
    return true;
  }
}

// Stand-in for the C-family engine: the ellipsis of a variadic parameter list.
package com.jetbrains.cidr.lang.types;

public class OCEllipsisType extends OCType {

  private static final OCEllipsisType INSTANCE = new OCEllipsisType();

  public static OCEllipsisType instance() {
    return INSTANCE;
  }

  public OCEllipsisType() {
  }

  @Override
  public String getName() {
    return "...";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitEllipsisReferenceType(this);
  }
}

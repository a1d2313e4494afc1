// Stand-in for the C-family engine: the type of a braced initializer list.
package com.jetbrains.cidr.lang.types;

public class OCBracedInitListType extends OCType {

  public OCBracedInitListType() {
  }

  @Override
  public String getName() {
    return "{}";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitBracedInitListType(this);
  }
}

// Stand-in for the C-family engine: the C++ auto type.
package com.jetbrains.cidr.lang.types;

public class OCAutoType extends OCType {

  public OCAutoType() {
  }

  @Override
  public String getName() {
    return "auto";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitAutoType(this);
  }
}

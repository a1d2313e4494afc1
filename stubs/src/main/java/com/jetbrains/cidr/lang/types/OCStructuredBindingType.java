// Stand-in for the C-family engine: the type of a C++ structured binding.
package com.jetbrains.cidr.lang.types;

public class OCStructuredBindingType extends OCType {

  public OCStructuredBindingType() {
  }

  @Override
  public String getName() {
    return "auto[]";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitStructuredBindingType(this);
  }
}

// Stand-in for the C-family engine: a built-in compiler type.
package com.jetbrains.cidr.lang.types;

public class OCMagicType extends OCType {

  public OCMagicType() {
  }

  @Override
  public String getName() {
    return "<magic>";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitMagicType(this);
  }
}

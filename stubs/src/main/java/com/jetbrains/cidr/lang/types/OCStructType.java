// Stand-in for the C-family engine: a struct, union or C++ class type.
package com.jetbrains.cidr.lang.types;

public class OCStructType extends OCType {
  private final String myName;

  /** STRUCT, UNION or ENUM: what the name was declared with. */
  public com.jetbrains.cidr.lang.symbols.OCSymbolKind getKind() {
    return com.jetbrains.cidr.lang.symbols.OCSymbolKind.STRUCT;
  }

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

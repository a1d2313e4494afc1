// Stand-in for the C-family engine: a C++ reference type.
package com.jetbrains.cidr.lang.types;

public class OCCppReferenceType extends OCType {
  private final OCType myRefType;

  public OCCppReferenceType(OCType refType) {
    myRefType = refType;
  }

  /** A reference to the type. */
  public static OCCppReferenceType to(OCType type) {
    return new OCCppReferenceType(type);
  }

  public OCType getRefType() {
    return myRefType;
  }

  @Override
  public String getName() {
    return myRefType.getName() + " &";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitCppReferenceType(this);
  }
}

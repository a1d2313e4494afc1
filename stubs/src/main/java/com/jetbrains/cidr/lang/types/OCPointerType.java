// Stand-in for the C-family engine: a pointer type.
package com.jetbrains.cidr.lang.types;

public class OCPointerType extends OCType {
  private final OCType myRefType;

  public OCPointerType(OCType refType) {
    myRefType = refType;
  }

  /** The pointer to the type (T *). */
  /** A pointer of the given depth to the type (depth 2: a pointer to a pointer). */
  public static OCPointerType to(OCType refType, int depth) {
    OCPointerType result = to(refType);
    for (int i = 1; i < depth; i++) result = to(result);
    return result;
  }

  public static OCPointerType to(OCType refType) {
    return new OCPointerType(refType);
  }

  /** A pointer to const data (const T *). */
  public boolean isPointerToConst() {
    return false;
  }

  @Override
  public boolean isPointer() {
    return true;
  }

  /** A pointer whose pointee is the id type. */
  @Override
  public boolean isPointerToID() {
    return myRefType instanceof OCIdType;
  }

  public OCType getRefType() {
    return myRefType;
  }

  @Override
  public String getName() {
    return myRefType.getName() + " *";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitPointerType(this);
  }
}

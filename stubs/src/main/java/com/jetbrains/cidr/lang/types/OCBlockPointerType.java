// Stand-in for the C-family engine: an Objective-C block pointer type.
package com.jetbrains.cidr.lang.types;

public class OCBlockPointerType extends OCType {
  private final OCFunctionType myFunctionType;

  public OCBlockPointerType(OCFunctionType functionType) {
    myFunctionType = functionType;
  }

  public static OCBlockPointerType blockPtr(OCFunctionType functionType) {
    return new OCBlockPointerType(functionType);
  }

  /** A block pointer to the function type; the stand-in keeps no qualifiers, nullability or attributes. */
  public static OCBlockPointerType blockPtr(OCFunctionType functionType, Object qualifiers, OCNullability nullability,
                                            boolean isConst, boolean isVolatile) {
    return new OCBlockPointerType(functionType);
  }

  /** The type pointed to: the block's function type. */
  public OCType getRefType() {
    return getFunctionType();
  }

  public OCFunctionType getFunctionType() {
    return myFunctionType;
  }

  @Override
  public String getName() {
    return "block";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitBlockPointerType(this);
  }
}

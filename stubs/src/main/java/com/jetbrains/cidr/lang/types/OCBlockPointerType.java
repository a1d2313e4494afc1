// Stand-in for the C-family engine: an Objective-C block pointer type.
package com.jetbrains.cidr.lang.types;

public class OCBlockPointerType extends OCType {
  private final OCFunctionType myFunctionType;

  public OCBlockPointerType(OCFunctionType functionType) {
    myFunctionType = functionType;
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

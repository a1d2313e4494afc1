// Stand-in for the C-family engine: a function type with its return and parameter types.
package com.jetbrains.cidr.lang.types;

public class OCFunctionType extends OCType {
  private final OCType myReturnType;
  private final java.util.List<OCType> myParameterTypes;

  public OCFunctionType(OCType returnType, java.util.List<OCType> parameterTypes) {
    myReturnType = returnType;
    myParameterTypes = parameterTypes;
  }

  public OCType getReturnType() {
    return myReturnType;
  }

  public java.util.List<OCType> getParameterTypes() {
    return myParameterTypes;
  }

  @Override
  public String getName() {
    return "function";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitFunctionType(this);
  }
}

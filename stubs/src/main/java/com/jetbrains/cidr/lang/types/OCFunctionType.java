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

  private java.util.List<String> myParameterNames;

  public OCFunctionType(OCType returnType, java.util.List<OCType> parameterTypes, java.util.List<String> parameterNames) {
    this(returnType, parameterTypes);
    myParameterNames = parameterNames;
  }

  /** The parameter names by position, or null when the type was written without them. */
  public java.util.List<String> getParameterNames() {
    return myParameterNames;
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

  /** Whether a value of the type can stand where this function type is wanted: OK for an equal type (by name). */
  public TypeCheckResult checkCompatible(OCType type, com.intellij.psi.PsiElement place) {
    return new TypeCheckResult(type != null && getName().equals(type.getName()) ? TypeCheckState.OK : TypeCheckState.ERROR);
  }
}

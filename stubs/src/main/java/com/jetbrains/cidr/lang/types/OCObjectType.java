// Stand-in for the C-family engine: an Objective-C object pointer type (a class with its interface).
package com.jetbrains.cidr.lang.types;

public class OCObjectType extends OCType {
  private final String myClassName;
  private final com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol myInterface;

  public OCObjectType(String className, com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol interfaceSymbol) {
    myClassName = className;
    myInterface = interfaceSymbol;
  }

  public String getClassName() {
    return myClassName;
  }

  public com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol getInterface() {
    return myInterface;
  }

  @Override
  public String getName() {
    return myClassName + " *";
  }

  @Override
  public <T> T accept(com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor<T> visitor) {
    return visitor.visitObjectType(this);
  }
}

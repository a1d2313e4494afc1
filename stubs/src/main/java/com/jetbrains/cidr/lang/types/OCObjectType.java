// Stand-in for the C-family engine: an Objective-C object pointer type (a class with its interface).
package com.jetbrains.cidr.lang.types;

public class OCObjectType extends OCType {
  private final String myClassName;
  private final com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol myInterface;

  public OCObjectType(String className, com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol interfaceSymbol) {
    myClassName = className;
    myInterface = interfaceSymbol;
  }

  @Override
  public boolean isPointer() {
    return true;
  }

  public String getClassName() {
    return myClassName;
  }

  public com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol getInterface() {
    return myInterface;
  }

  /** The class symbol of the type (its interface), or null. */
  public com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol getClassSymbol() {
    return getInterface();
  }

  /** The members of the class of the given kind, until the processor returns false. */
  public <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> boolean processMembers(Class<T> kind, com.intellij.util.Processor<? super T> processor) {
    com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol symbol = getInterface();
    return symbol == null || symbol.processMembers(null, member -> !kind.isInstance(member) || processor.process(kind.cast(member)));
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

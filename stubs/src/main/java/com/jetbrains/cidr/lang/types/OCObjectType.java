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

  /** The superclass's type, or null for a root class or an unknown interface. */
  public OCObjectType getSuperType() {
    com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol symbol = getInterface();
    OCType superType = symbol == null ? null : symbol.getSuperType();
    return superType instanceof OCObjectType && !"".equals(((OCObjectType)superType).getClassName()) ? (OCObjectType)superType : null;
  }

  /** The instance and class members of the class with the name (all when null) of the given kind. */
  public <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> boolean processMembers(String name, Class<T> kind, com.intellij.util.Processor<? super T> processor) {
    return processMembers(name, kind, processor, true, true);
  }

  /** The members of the class with the name (all when null) of the given kind, until the processor returns false. */
  public <T extends com.jetbrains.cidr.lang.symbols.OCSymbol> boolean processMembers(String name, Class<T> kind, com.intellij.util.Processor<? super T> processor,
                                                                                    boolean instanceMembers, boolean classMembers) {
    com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol symbol = getInterface();
    return symbol == null || symbol.processMembers(name, member -> !kind.isInstance(member) ||
                                                                   (member.isStatic() ? !classMembers : !instanceMembers) ||
                                                                   processor.process(kind.cast(member)));
  }
}
